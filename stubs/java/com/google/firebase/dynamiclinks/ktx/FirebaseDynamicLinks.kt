// Stand-in for the firebase-dynamic-links-ktx functions (not served): the served 18.0.0 builds the
// link from the app's parameters; the short link is made locally from it, with no service.
@file:JvmName("FirebaseDynamicLinksKt")

package com.google.firebase.dynamiclinks.ktx

import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase
import java.security.MessageDigest

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()

fun DynamicLink.Builder.androidParameters(packageName: String, init: DynamicLink.AndroidParameters.Builder.() -> Unit) {
    val builder = DynamicLink.AndroidParameters.Builder(packageName)
    builder.init()
    setAndroidParameters(builder.build())
}

fun DynamicLink.Builder.googleAnalyticsParameters(init: DynamicLink.GoogleAnalyticsParameters.Builder.() -> Unit) {
    val builder = DynamicLink.GoogleAnalyticsParameters.Builder()
    builder.init()
    setGoogleAnalyticsParameters(builder.build())
}

fun DynamicLink.Builder.socialMetaTagParameters(init: DynamicLink.SocialMetaTagParameters.Builder.() -> Unit) {
    val builder = DynamicLink.SocialMetaTagParameters.Builder()
    builder.init()
    setSocialMetaTagParameters(builder.build())
}

/**
 * The short link is the long link's domain prefix plus a 17-character suffix taken from the long
 * link's hash, so the same parameters always give the same short link.
 */
fun FirebaseDynamicLinks.shortLinkAsync(init: DynamicLink.Builder.() -> Unit): Task<ShortDynamicLink> {
    return try {
        val builder = createDynamicLink()
        builder.init()
        val longLink = builder.buildDynamicLink().uri
        val hash = MessageDigest.getInstance("SHA-256").digest(longLink.toString().toByteArray())
        val suffix = Base64.encodeToString(hash, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            .filter { it.isLetterOrDigit() }.take(17)
        val prefix = longLink.buildUpon().clearQuery().fragment(null).build().toString().trimEnd('/')
        val shortLink = Uri.parse("$prefix/$suffix")
        Tasks.forResult(object : ShortDynamicLink {
            override fun getShortLink(): Uri = shortLink
            override fun getPreviewLink(): Uri = shortLink.buildUpon().appendQueryParameter("d", "1").build()
            override fun getWarnings(): List<ShortDynamicLink.Warning> = emptyList()
        })
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}
