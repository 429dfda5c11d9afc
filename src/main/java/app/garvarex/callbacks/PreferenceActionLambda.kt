/*
 * Implements one callback type that switches on kind between fourteen numbered behaviors and a
 * fallback. These cover filling language and voice preferences, building default incoming-call
 * menu items, sending AI chat and moderation requests, choosing speech engines and reading chunks
 * of network responses. Every constructor fills the same four fields (kind, owner, payload,
 * extra), whose types change with kind and are cast unchecked in invoke; the first and fourth
 * constructors fix kind to 1 and 5. Kind 1 chains into kind 0: after setting the language entries
 * it fetches voices with a new kind 0 instance, which passes them to a subscription check. The
 * argument of invoke also changes type with kind, so a caller must pair each kind with the
 * matching argument or a cast fails.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.garvarex.callbacks

import app.aichat.ChatRequestDefaults
import app.aichat.contentModerationJob
import app.aichat.OpenAiChatService
import app.aichat.sendChatCompletionTimed
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.IncomingCallMenuItem
import app.garvarex.data.model.VoypUser
import app.garvarex.ui.call.CallContextFragment
import app.garvarex.ui.preferences.VoypPreferencesFragment
import call.ResultToastHandler
import app.garvarex.client.CallManager
import app.garvarex.client.postAndReadStream
import app.garvarex.client.SortComparator
import app.garvarex.client.VoypClient
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.chatCompletionRequest
import com.aallam.openai.api.http.Timeout
import com.aallam.openai.api.moderation.ModerationModel
import com.aallam.openai.api.moderation.ModerationRequestBuilder
import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.OpenAIHost
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.ktor.client.request.HttpRequestData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import kotlinx.coroutines.launch
import mistral.MistralErrorTask
import p.MistralClient
import p.ReplyCallback
import app.claude.TranslationCallback
import okio.BufferedSource
import org.json.JSONArray
import org.json.JSONObject
import app.garvarex.speech.GoogleSpeechProvider
import app.garvarex.speech.SpeechEngine
import app.garvarex.speech.TtsVoiceManager
import app.garvarex.util.runIfAdded
import app.garvarex.util.getRemoteString
import app.garvarex.util.getStringPref
import app.garvarex.util.logError
import app.garvarex.util.setStringPref
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds

// Callbacks for the preferences screen, the incoming-call menu and the AI and speech services;
// [kind] selects the behavior, the other fields hold the captured values.
class PreferenceActionLambda : Lambda<Unit>, (Any?) -> Unit {
    /**
     * Selects the branch in invoke; values 0 to 13 have their own branch, and any other value runs
     * the fallback that reports a subscription result on a CallContextFragment.
     */
    @JvmField val kind: Int
    /**
     * Its type depends on kind, for example a ListPreference for kind 1 or a BufferedSource for
     * kind 13.
     */
    @JvmField val payload: Any?
    @JvmField val extra: Any?
    @JvmField val owner: Any?

    constructor(
        preference: ListPreference?,
        languages: List<String>,
        fragment: VoypPreferencesFragment,
    ) : super(1) {
        // Fixes kind 1: payload is the language preference, extra the language codes and owner the
        // fragment, which matches the casts in the kind 1 branch.
        kind = 1
        payload = preference
        extra = languages
        owner = fragment
    }

    /**
     * Takes kind as a parameter, so the caller alone has to supply owner, payload and extra in the
     * types that kind's branch casts to.
     */
    constructor(
        owner: Any?,
        kind: Int,
        payload: Any?,
        extra: Any?,
    ) : super(1) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
        this.extra = extra
    }

    /**
     * The parameters come in a different order from the general constructor, so arguments are
     * matched to these names by position, not by field order.
     */
    constructor(
        owner: Any?,
        extra: String,
        payload: Serializable,
        kind: Int,
    ) : super(1) {
        this.kind = kind
        this.owner = owner
        this.extra = extra
        this.payload = payload
    }

    /**
     * Fixes kind 5: the body string, client and reply callback are the values that branch passes
     * on to postAndReadStream.
     */
    constructor(
        extra: String,
        client: VoypClient,
        callback: ReplyCallback,
    ) : super(1) {
        kind = 5
        this.extra = extra
        owner = client
        payload = callback
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) { when (kind) {
        0 -> run {
            // The fetched voices are checked against the subscription together with the voice
            // preference and its earlier value, which kind 1 captured as payload and extra.
            val allVoices = p1 as List<*>
            val fragment = owner as VoypPreferencesFragment
            fragment.app.appSettings.checkSubscription(
                CallbackDispatcher2(
                    fragment,
                    allVoices,
                    payload as ListPreference?,
                    extra as String?,
                    0,
                )
            )
            Unit
        }

        1 -> run {
            val context = p1 as Context
            val languageCodes = extra as List<String>
            val preference = payload as ListPreference?
            preference?.setEntryValues(languageCodes.toTypedArray())

            // Each code becomes a label such as "French (fr)" for the tag fr in an English locale;
            // if an exception is thrown the bare code is kept, so entries and entry values stay
            // the same length.
            val languageNames = languageCodes.map { code ->
                try {
                    val locale = Locale.forLanguageTag(code)
                    val displayLanguage = locale.getDisplayLanguage()
                    "$displayLanguage ($code)"
                } catch (e: Exception) {
                    code
                }
            }

            preference?.setEntries(languageNames.toTypedArray())
            val currentLanguage = preference?.getValue()
            val fragment = owner as VoypPreferencesFragment
            // If a language is stored, voices for it are fetched and a kind 0 instance receives
            // them; otherwise the device's first locale is stored as the language, with for
            // example en_US rewritten as the tag en-US.
            if (!currentLanguage.isNullOrEmpty()) {
                val voicePref = fragment.findPreference<ListPreference>("voice")
                val currentVoice = voicePref?.value

                (fragment.callManagerLazy.value as CallManager).fetchVoicesForLanguage(
                    currentLanguage,
                    PreferenceActionLambda(fragment, 0, voicePref, currentVoice),
                )
            } else {
                val defaultLocale = context.getResources().getConfiguration().getLocales().get(0).toString()
                val languageCode = defaultLocale.replace('_', '-')
                fragment.getActivity()?.let { it.setStringPref("language", languageCode) }
            }
            Unit
        }

        2 -> run {
            // Only a non-null user updates the summary of the preference whose key is in extra and
            // reloads the profile; the null branch's value is discarded because invoke returns
            // Unit.
            if ((p1 as VoypUser?) != null) {
                val key = extra as String
                val fragment = owner as VoypPreferencesFragment
                fragment.findPreference<EditTextPreference>(key)?.setSummary(payload as String?)
                fragment.mainActivity?.loadUserProfile()
            } else {
                null
            }
        }

        3 -> run {
            val user = p1 as VoypUser?
            val voice = (owner as VoypApplication).getStringPref("voice", null)
            val language = owner.getStringPref("language", Locale.getDefault().toLanguageTag())
            val context = payload as Context
            // Each of the five default items is built the same way: a title plus a message
            // formatted with the user's name, which is null when no user was passed.
            val introItem = IncomingCallMenuItem().apply {
                title = context.getString(R.string.menu_default_intro_title)
                message = context.getString(R.string.menu_default_intro_message, user?.name)
                icon = 61684
                this.voice = voice
                this.language = language
            }
            val helpTitle = context.getString(R.string.menu_default_help_title)
            val helpMessage = context.getString(R.string.menu_default_help_message, user?.name)
            val helpItem = IncomingCallMenuItem().apply {
                title = helpTitle
                message = helpMessage
                icon = 63526
                this.voice = voice
                this.language = language
            }
            val busyTitle = context.getString(R.string.menu_default_busy_title)
            val busyMessage = context.getString(R.string.menu_default_busy_message, user?.name)
            val busyItem = IncomingCallMenuItem().apply {
                title = busyTitle
                message = busyMessage
                icon = 62455
                this.voice = voice
                this.language = language
            }
            val callBackTitle = context.getString(R.string.menu_default_call_back_title)
            val callBackMessage = context.getString(R.string.menu_default_call_back_message, user?.name)
            val callBackItem = IncomingCallMenuItem().apply {
                title = callBackTitle
                message = callBackMessage
                icon = 62459
                this.voice = voice
                this.language = language
            }
            val takeMessageTitle = context.getString(R.string.menu_default_message_title)
            val takeMessageMessage = context.getString(R.string.menu_default_message_message, user?.name)
            val takeMessageItem = IncomingCallMenuItem().apply {
                title = takeMessageTitle
                message = takeMessageMessage
                icon = 61487
                this.voice = voice
                this.language = language
            }
            // The listener in extra receives the items in this order.
            val menuItems = arrayListOf(introItem, helpItem, busyItem, callBackItem, takeMessageItem)

            val listener = extra as (Any?) -> Any?
            listener.invoke(menuItems)
            Unit
        }

        4 -> run {
            // Hands an element that could not be delivered to its handler and reports any failure.
            val exception = (owner as (Any?) -> Unit).callUndeliveredElementCatchingException(payload, null)
            // A null result means the element was handled without error; only a failure is
            // reported to the coroutine context held in extra.
            if (exception != null) {
                handleCoroutineException(extra as CoroutineContext, exception)
            }
            Unit
        }

        5 -> run {
            val connection = p1 as HttpURLConnection?
            if (connection != null) {
                // The header is set before the coroutine uses the connection, so it is in place
                // before the request goes out.
                connection.setRequestProperty("content-type", "application/json")

                // The post and stream read run on the IO dispatcher, so invoke returns at once,
                // and any reply goes through the callback held in payload.
                MainScope().launch(Dispatchers.IO) {
                    postAndReadStream(
                        connection,
                        extra as String,
                        owner as VoypClient,
                        payload as FiveArgCallback,
                    )
                }
            }
            Unit
        }

        6 -> run {
            val manager = owner as CallManager
            // The system prompt is assigned before dispatchNumber runs, and the country code is
            // read from the shared reference at this moment, so a later change to it is not seen.
            manager.systemPrompt = p1 as String?
            val countryCode = (payload as Ref.ObjectRef<String?>).element
            val number = extra as String
            manager.dispatchNumber(number, countryCode)
            Unit
        }

        7 -> run {
            val apiKey = p1 as String?
            val callback = extra as (Any?, Any?, Any?) -> Any?
            val messageLog = payload as List<LlmMessage>
            val mistral = owner as MistralClient
            // A null or empty key only logs an error; the callback in extra is not called in that
            // case.
            if (!apiKey.isNullOrEmpty()) {
                try {
                    val model = getRemoteString("mistral_model") ?: "mistral-large-latest"
                    val messages = JSONArray()
                    messageLog.forEach { msg ->
                        val role = when (msg.type) {
                            LlmMessageType.ASSISTANT -> "assistant"
                            LlmMessageType.SYSTEM -> "system"
                            else -> "user"
                        }
                        messages.put(
                            JSONObject()
                                .put("role", role)
                                .put("content", msg.text)
                        )
                    }

                    val headers = HashMap<String, String>()
                    headers.put("Authorization", "Bearer $apiKey")
                    headers.put("content-type", "application/json")
                    headers.put("accept", "application/json")

                    val body = JSONObject()
                    body.put("model", model)
                    body.put("messages", messages)
                    // The reply length is fixed at 1000 tokens here, whereas the OpenAI branch
                    // reads its limit from remote config.
                    body.put("max_tokens", 1000)
                    Log.i("MistralService", "Mistral API request: $body")
                    // Read and overall timeouts are both 15000 ms; the response string goes to
                    // TranslationCallback together with the message log and the callback.
                    MistralClient.chatUrl()
                        .httpPost()
                        .jsonBody(body.toString())
                        .header(headers)
                        .timeoutRead(15000)
                        .timeout(15000)
                        .responseString(TranslationCallback(mistral, 2, messageLog, callback))
                } catch (e: Exception) {
                    // Failures while building or sending the request are logged, shown as a
                    // network-error toast, and passed to the callback on the main dispatcher
                    // through MistralErrorTask.
                    mistral.app.logError(e)
                    Toast.makeText(mistral.app, R.string.network_error, Toast.LENGTH_LONG).show()
                    Log.w("MistralService", "Error loading Mistral API", e)
                    MainScope().launch(Dispatchers.Main, block = MistralErrorTask(callback, e))
                }
            } else {
                Log.e("MistralService", "Mistral API key not found")
            }
            Unit
        }

        8 -> run {
            val key = p1 as String?
            if (!key.isNullOrEmpty()) {
                val messages = owner as List<*>
                // An empty message list sends nothing, and the callback in extra is not called.
                if (messages.isNotEmpty()) {
                    val organization = getRemoteString("openai_organization")
                    val remoteConfig = FirebaseRemoteConfig.getInstance()
                    // Max tokens and frequency penalty are read from remote config on each call,
                    // so changes take effect on the next request.
                    val maxTokens = remoteConfig.getLong("max_tokens")
                    val frequencyPenalty = remoteConfig.getDouble("frequency_penalty")
                    val openAIService = payload as OpenAiChatService
                    val chatRequest =
                        chatCompletionRequest(
                            ChatRequestDefaults(
                                openAIService,
                                maxTokens,
                                frequencyPenalty,
                                messages as List<ChatMessage>
                            )
                        )

                    MainScope().launch(Dispatchers.IO) {
                        openAIService.sendChatCompletionTimed(
                            organization,
                            key,
                            chatRequest,
                            messages,
                            extra as (String?, Exception?) -> Unit,
                        )
                    }
                }
            } else {
                Log.w("OpenAIService", "OpenAI key not found")
            }
            Unit
        }

        9 -> run {
            val key = p1 as String?
            val content = extra as String
            val openAIService = owner as OpenAiChatService
            if (!key.isNullOrEmpty()) {
                try {
                    val organization = getRemoteString("openai_organization")
                    // The start time is taken before the client is built and passed to
                    // contentModerationJob with the request.
                    val startTime = System.currentTimeMillis()
                    val host: OpenAIHost = openAIService.getHost()
                    // A blank organization is passed as null, and the socket timeout is 10
                    // seconds.
                    val client = OpenAI(
                        token = key,
                        timeout = Timeout(socket = 10.seconds),
                        organization = organization?.takeUnless { it.isBlank() },
                        host = host,
                    )
                    val request =
                        ModerationRequestBuilder().also {
                            it.input = arrayListOf(content)
                            it.model = ModerationModel("text-moderation-latest")
                        }
                    Log.i("OpenAIService", "OPENAI moderating $content")
                    MainScope().launch(Dispatchers.IO) {
                        contentModerationJob(
                            client, request, startTime,
                            "text-moderation-latest",
                            openAIService, content, payload as (Boolean?) -> Unit,
                        )
                    }
                } catch (e: Exception) {
                    // If setup throws, the error is logged and the callback in payload receives
                    // true.
                    Log.w("OpenAIService", "Open AI content filter error", e)
                    openAIService.application.logError(e)
                    (payload as (Any?) -> Any?).invoke(true)
                }
            } else {
                Log.w("OpenAIService", "OpenAI key not found")
            }
            Unit
        }

        10 -> run {
            // The voices for the language in extra are looked up synchronously and handed straight
            // to the callback in owner.
            val voices = (payload as GoogleSpeechProvider).voicesForLanguage(extra as String)
            (owner as (Any?) -> Any?).invoke(voices)
            Unit
        }

        11 -> run {
            val engine = p1 as SpeechEngine
            val callback = payload as (Any?, Any?) -> Any?
            if (engine.isActive()) {
                engine.openVoiceStream(
                    TtsVoiceManager.stripLanguagePrefix(owner as TtsVoiceManager, extra as String),
                    callback
                )
            } else {
                callback(null, null)
            }
            Unit
        }

        12 -> run {
            val reqID = p1 as Boolean
            val list = owner as MutableList<Any?>
            // Polly is added whenever the flag is true, while the ElevenLabs and OpenAI engines
            // are added only when their remote config entries enable them; with a false flag the
            // entries already in the list are still sorted and passed on.
            if (reqID) {
                val providers = payload as TtsVoiceManager
                list.add(providers.pollyEngine)

                if (FirebaseRemoteConfig.getInstance().getBoolean("elevenlabs")) { list.add(providers.elevenLabsEngine) }

                if (getRemoteString("openai_tts")?.isNotBlank() == true) { list.add(providers.openAiEngine) }
            }
            // Sorting produces a new list; the consumer receives that copy, and the engines added
            // above stay in the owner's list.
            val tasks = list.sortedWith(SortComparator(7)).toMutableList()

            val consumer = extra as (Any?) -> Any?
            consumer.invoke(tasks)
            Unit
        }

        13 -> run {
            // Reads the next chunk of a response body; socket timeouts are reported with the request.
            val dst = p1 as ByteBuffer
            // A java.net socket timeout is rethrown as Ktor's SocketTimeoutException carrying the
            // request data from extra; any other throwable is rethrown unchanged.
            val bytesRead = try {
                (payload as BufferedSource).read(dst)
            } catch (e: Throwable) {
                throw if (e is SocketTimeoutException) {
                    io.ktor.client.plugins.SocketTimeoutException(extra as HttpRequestData, e)
                } else {
                    e
                }
            }
            (owner as Ref.IntRef).element = bytesRead
            Unit
        }

        else -> run {
            // Reached by any kind outside 0 to 13; the result toast runs only while the
            // call-context fragment is still added.
            val isSubscribed = p1 as Boolean
            val callContextFragment = owner as CallContextFragment
            val voicePref = extra as String?
            val listPreference = payload as String?
            callContextFragment.runIfAdded(
                ResultToastHandler(
                    isSubscribed,
                    callContextFragment,
                    voicePref,
                    listPreference
                )
            )
            Unit
        }
    } }
}
