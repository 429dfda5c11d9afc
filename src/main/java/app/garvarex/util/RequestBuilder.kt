/*
 * Lets one class serve several unrelated roles through an Int kind and five untyped slots, first
 * to fifth. Each constructor fills the slots in its own layout, and each method casts the slots to
 * the types its kind stores. Calling a method meant for another kind therefore fails with a
 * ClassCastException or a null result. The int constructor sets up HTTP request defaults; url,
 * method, header and cacheControl then change the slots, and build turns them into an okhttp
 * Request. Kind 0 serves as shared speed test state, and kind 9 fills a view with call suggestions
 * as soon as it is constructed.
 */
package app.garvarex.util

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.client.CallSuggestion
import coil.ComponentRegistry
import coil.ImageLoader
import coil.disk.DiskCache
import coil.fetch.Fetcher
import coil.map.Mapper
import coil.memory.MemoryCache
import com.google.firebase.auth.FirebaseAuth
import java.security.SecureRandom
import java.util.Locale
import javax.net.ssl.X509TrustManager
import kotlin.reflect.jvm.internal.impl.load.java.JavaTypeQualifiersByElementType
import kotlin.reflect.jvm.internal.impl.load.java.lazy.JavaResolverComponents
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.lazy.TypeParameterResolver
import kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeResolver
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.http.HttpMethod

@Suppress("UNCHECKED_CAST")
class RequestBuilder {
    /** Selects which of the constructors below built this instance.  */
    val kind: Int

    var first: Any? = null

    var second: Any? = null

    var third: Any? = null

    var fourth: Any? = null

    var fifth: Any? = null

    /**
     * Only kind 6 is recorded; every slot stays null.
     */
    constructor(flag: Boolean) {
        kind = 6
    }

    constructor(
        random: SecureRandom?,
        certificates: ArrayList<*>,
        trustManager: X509TrustManager,
        cipherSuites: List<*>,
        protocol: String?,
    ) {
        // The slots are filled in a different order than the parameters arrive: second holds
        // protocol, third holds certificates.
        kind = 5
        first = random
        third = certificates
        fourth = trustManager
        fifth = cipherSuites
        second = protocol
    }

    constructor(activity: FragmentActivity, downloadURL: String, uploadURL: String) {
        // Kind 0 is the state SpeedTestRunner uses. first must be usable as a Context, second is
        // the download URL and third is the upload URL. fourth and fifth stay null until the
        // download and upload results are stored.
        kind = 0
        first = activity
        second = downloadURL
        third = uploadURL
    }

    constructor(module: String?, release: String?, timestamp: String?, classLoader: String?) {
        // Null arguments become "UNAVAILABLE", which toString treats as absent. Note that release
        // goes into first and module into third.
        kind = 7
        second = "org.apache.http.client"
        third = module ?: "UNAVAILABLE"
        first = release ?: "UNAVAILABLE"
        fourth = timestamp ?: "UNAVAILABLE"
        fifth = classLoader ?: "UNAVAILABLE"
    }

    /**
     * kind 3 (kotlin-reflect's LazyJavaResolverContext): third and fourth hold the same lazy. The
     * resolver in fifth gets a resolver context made of the same three values.
     */
    constructor(
        components: JavaResolverComponents,
        typeParameterResolver: TypeParameterResolver,
        delegateForDefaultTypeQualifiers: Lazy<*>,
    ) {
        kind = 3
        first = components
        second = typeParameterResolver
        third = delegateForDefaultTypeQualifiers
        fourth = delegateForDefaultTypeQualifiers
        // The lazy is cast without a type check because of erasure. It must actually yield a
        // JavaTypeQualifiersByElementType, or a failure appears only once its value is read.
        fifth = JavaTypeResolver(LazyJavaResolverContext(components, typeParameterResolver, delegateForDefaultTypeQualifiers as Lazy<JavaTypeQualifiersByElementType?>), typeParameterResolver)
    }

    /**
     * kind 1: each list is copied, so addFetcherFactory and addMapper never modify registry.
     */
    constructor(registry: ComponentRegistry) {
        kind = 1
        // addFetcherFactory and addMapper cast fourth and second to ArrayList, so these slots must
        // hold ArrayList instances.
        first = registry.interceptors.toMutableList()
        second = registry.mappers.toMutableList()
        third = registry.keyers.toMutableList()
        fourth = registry.fetcherFactories.toMutableList()
        fifth = registry.decoderFactories.toMutableList()
    }

    /**
     * kind 2 (coil's ImageLoader.Builder): Null third and fourth make buildImageLoader create
     * default caches lazily; the default request options and loader options are coil's own.
     */
    constructor(context: Context) {
        kind = 2
        // Storing the application context means the instance keeps no reference to an Activity.
        first = context.applicationContext
        third = null
        fourth = null
    }

    constructor(kind: Int) {
        // Every kind value reaches the else branch, so each one gets the request defaults. first
        // (the URL) and fourth (the body) stay null, so url must be called before build, or
        // checkNotNull throws "url == null".
        this.kind = kind
        // (Kind 8 was a logging library's own configuration, with no public counterpart.)
        when (kind) {
            else -> {
                fifth = LinkedHashMap<Class<*>, Any>()
                second = "GET"
                third = Headers.Builder()
            }
        }
    }

    // Kind 4 was kotlin-reflect's annotation argument visitor, whose outer visitor is private
    // to BinaryClassAnnotationAndConstantLoaderImpl; the app creates none.

    constructor(activity: Activity, container: View, list: ViewGroup, onSuggestionClick: (CallSuggestion) -> Unit) {
        // Kind 9 reads suggestions JSON from remote config and shows it in list, inside container.
        kind = 9
        first = activity
        second = container
        third = list
        fourth = onSuggestionClick
        fifth = Json { ignoreUnknownKeys = true }
        // Old items are cleared first. If the remote string is null or blank, the list stays empty
        // and container's visibility is left unchanged.
        list.removeAllViews()
        val suggestions = getRemoteString("call_suggestions")
        if (suggestions != null && !suggestions.isBlank()) {
            val locale = Locale.getDefault().toString()
            // Locale.getDefault().toString() yields values such as "en_US", which are shown
            // untranslated. "de_DE" goes through translation.
            if (locale.startsWith("en", false)) {
                showSuggestions(suggestions)
            } else {
                // Other locales get the suggestions translated by the client first
                val client = VoypApplication.get(activity).voypClient
                // A null translation falls back to the original JSON.
                val onTranslated = { translated: Any? -> showSuggestions(translated as String? ?: suggestions) }
                val currentUser = FirebaseAuth.getInstance().currentUser
                // With no signed-in user, nothing is shown for non-English locales.
                if (currentUser != null) {
                    currentUser.getIdToken(false)?.addOnCompleteListener { task ->
                        client.translateSuggestions(task, locale, suggestions, onTranslated)
                    }
                }
            }
        }
    }

    /** Adds a fetcher factory for the given type.  */
    fun addFetcherFactory(factory: Fetcher.Factory<*>?, type: Class<*>) {
        (fourth as ArrayList<Pair<Fetcher.Factory<*>?, Class<*>>>).add(Pair(factory, type))
    }

    /** Adds a mapper for the given type.  */
    fun addMapper(mapper: Mapper<*, *>?, type: Class<*>) {
        (second as ArrayList<Pair<Mapper<*, *>?, Class<*>>>).add(Pair(mapper, type))
    }

    /**
     * Only the cache slots come from this object. A kind 2 instance leaves both null, so coil's
     * defaults apply. A new empty ComponentRegistry is passed, so lists gathered by a kind 1
     * instance are not part of the result.
     */
    fun buildImageLoader(): ImageLoader {
        val builder = ImageLoader.Builder(first as Context)
        // The lazies are read only when coil asks for a cache.
        val memoryCache = third as Lazy<MemoryCache?>?
        if (memoryCache != null) builder.memoryCache { memoryCache.value }
        val diskCache = fourth as Lazy<DiskCache?>?
        if (diskCache != null) builder.diskCache { diskCache.value }
        val registry = ComponentRegistry()
        return builder.okHttpClient { OkHttpClient() }.components(registry).build()
    }

    fun build(): Request {
        // first is only set by url, which stores an HttpUrl.
        val url = checkNotNull(first as HttpUrl?) { "url == null" }
        val method = second as String
        val headers = (third as Headers.Builder).build()
        val body = fourth as RequestBody?
        val tags = fifth as LinkedHashMap<Class<*>, Any>
        // okhttp's own Request.Builder copies the tags.
        val builder = Request.Builder().url(url).headers(headers).method(method, body)
        // Each tag is registered under its class key, so a later lookup by that class returns it.
        tags.forEach { (type, tag) -> builder.tag(type as Class<Any>, tag) }
        return builder.build()
    }

    /**
     * A CacheControl with no directives renders as an empty string. That case removes the header
     * instead of setting an empty value. For example, CacheControl.FORCE_NETWORK renders as
     * "no-cache" and is set as the header.
     */
    fun cacheControl(cacheControl: CacheControl) {
        val value = cacheControl.toString()
        if (value.isEmpty()) {
            (third as Headers.Builder).removeAll("Cache-Control")
        } else {
            header("Cache-Control", value)
        }
    }

    /** Sets the header, replacing any previous values with the same name.  */
    fun header(name: String, value: String) {
        (third as Headers.Builder)[name] = value
    }

    /**
     * Requires kind 9: third is the ViewGroup, second the container, first an Activity, fourth the
     * click handler and fifth the Json instance. A parse failure, or an empty list, hides the
     * container. The list was already cleared by then, so no stale items remain.
     */
    fun showSuggestions(suggestions: String) {
        val list = third as ViewGroup
        val container = second as View
        try {
            list.removeAllViews()
            val items = (fifth as Json).decodeFromString(ListSerializer(CallSuggestion.serializer()), suggestions)
            if (items.isEmpty()) {
                container.visibility = View.GONE
                return
            }
            for (suggestion in items) {
                val view = (first as Activity).layoutInflater.inflate(R.layout.call_suggestion, null)
                view.findViewById<TextView>(R.id.suggestion_title).text = suggestion.title
                view.findViewById<TextView>(R.id.suggestion_description).text = suggestion.description
                // The handler in fourth receives the CallSuggestion that this view was built from.
                view.setOnClickListener { (fourth as (CallSuggestion) -> Unit)(suggestion) }
                list.addView(view)
            }
            container.visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            Log.w("Suggestions", "Error loading suggestions", e)
            container.visibility = View.GONE
        }
    }

    /**
     * Sets the HTTP method and body. Methods such as `POST` and `PUT` require a body,
     * methods such as `GET` and `HEAD` must not have one.
     */
    fun method(
        method: String,
        body: RequestBody?,
    ) {
        // Each require throws IllegalArgumentException. Since the slots are assigned only after
        // the checks pass, a failed call keeps the previous method and body. For example,
        // method("POST", null) fails because POST needs a body, and method("GET", body) fails
        // because GET does not permit one.
        require(method.isNotEmpty()) { "method.isEmpty() == true" }
        if (body == null) {
            require(!hasRequestBody(method)) { "method $method must have a request body." }
        } else {
            require(HttpMethod.permitsRequestBody(method)) { "method $method must not have a request body." }
        }

        second = method
        fourth = body
    }

    /** Sets the URL target of this request.  */
    fun url(url: String) {
        val string = when {
            url.startsWith("ws:", ignoreCase = true) -> {
                "http:${url.substring("ws:".length)}"
            }
            url.startsWith("wss:", ignoreCase = true) -> {
                "https:${url.substring("wss:".length)}"
            }
            else -> url
        }
        first = string.toHttpUrl()
    }

    override fun toString(): String {
        return when (kind) {
            // For example, RequestBuilder("core", "1.2", null, "loader") renders as
            // "VersionInfo(org.apache.http.client:core:1.2)@loader": the timestamp is omitted and
            // the class loader follows ')'.
            7 -> {
                val packageName = second as String
                val module = third as String
                val release = first as String
                val timestamp = fourth as String
                val classLoader = fifth as String
                // The capacity is only a size hint; the extra 20 covers the fixed characters, and
                // the builder grows if needed.
                val builder = StringBuilder(
                    packageName.length + 20 + module.length + release.length + timestamp.length + classLoader.length
                )
                builder.append("VersionInfo(")
                builder.append(packageName)
                builder.append(':')
                builder.append(module)
                if ("UNAVAILABLE" != release) {
                    builder.append(':')
                    builder.append(release)
                }
                if ("UNAVAILABLE" != timestamp) {
                    builder.append(':')
                    builder.append(timestamp)
                }
                builder.append(')')
                if ("UNAVAILABLE" != classLoader) {
                    builder.append('@')
                    builder.append(classLoader)
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    companion object {
        /** Whether the method must be sent with a request body.  */
        private fun hasRequestBody(method: String): Boolean {
            // The names are compared case-sensitively, so "post" with a null body passes the check
            // in method.
            return method == "POST" ||
                method == "PUT" ||
                method == "PATCH" ||
                method == "PROPPATCH" ||
                method == "REPORT"
        }
    }
}
