/*
 * Packs a case id and five untyped slots into one function object whose invoke runs one of several
 * unrelated jobs. The secondary constructors fix the case id and move their arguments into f1 to
 * f5 in the order that case reads them. invoke casts each slot back to the type its case expects,
 * so a slot filled with the wrong type fails only when the lambda runs. The cases configure a ws
 * request, finish a TTS audio request, post a streaming Mistral chat request, launch an OpenAI
 * chat completion, load voices, synthesize speech, and (for any other id) merge a loaded page of
 * calls into the home fragment.
 */
package app.garvarex.async

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast

import app.aichat.chatCompletionJob
import com.aallam.openai.api.chat.ChatDelta
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.Tool
import kotlinx.coroutines.launch
import o.Cancellable
import app.aichat.ChatRequestBuilderLambda
import app.aichat.OpenAiChatService
import app.garvarex.R
import app.garvarex.client.CallManager
import app.garvarex.client.PendingSayRequest
import app.garvarex.client.SayRequestCallback
import app.garvarex.client.SortComparator
import app.garvarex.coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.VoypContact
import app.garvarex.data.model.VoypCallMessage
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.VoypCall
import app.garvarex.data.model.getVoypCallDate
import app.garvarex.speech.LanguagesVoicesLambda
import app.garvarex.speech.ProviderCountCollector
import app.garvarex.speech.SpeechEngine
import app.garvarex.speech.TtsVoiceManager
import app.garvarex.ui.call.CallActivity
import app.garvarex.ui.home.HomeFragment
import app.garvarex.util.findContact
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getRemoteString
import app.garvarex.util.logError
import app.garvarex.util.showToast

import calls.CallEntry
import calls.BlankMessagePredicate
import calls.ScrollToTopJob

import com.aallam.openai.api.chat.chatCompletionRequest
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

import p.MistralClient
import p.postChatRequest

import org.json.JSONArray
import org.json.JSONObject

import review.ReviewFlowListener

import java.io.Serializable
import java.util.Date

/**
 * The primary constructor is private, so each instance is built through a secondary constructor.
 * The f1 to f5 slots are read-only after construction and mean something different in each case.
 */
class BranchingLambda private constructor(
    @JvmField val caseId: Int,
    @JvmField val f1: Any?,
    @JvmField val f2: Any?,
    @JvmField val f3: Any?,
    @JvmField val f4: Any?,
    @JvmField val f5: Any?
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * This is the one constructor that takes a free case id, so cases 4, 5 and the default branch
     * are built through it. It takes f4 first and stores it in the fourth slot.
     */
    constructor(caseId: Int, f4: Serializable?, f1: Any?, f2: Any?, f3: Any?, f5: Any?) : this(caseId, f1, f2, f3, f4, f5)

    /**
     * Case 0 stores method in f1, host in f2, path in f3, port in f4 and block in f5, so path and
     * port are swapped relative to the parameter order.
     */
    constructor(method: HttpMethod?, host: String?, port: Int?, path: String?, block: ((HttpRequestBuilder) -> Unit)?) : this(0, method, host, path, port, block)

    /**
     * Case 1 stores request in f1, message (the failure toast text) in f2, text in f3, callManager
     * in f4 and callback in f5. The voice argument is not kept.
     */
    constructor(callback: (ByteArray?) -> Unit, request: PendingSayRequest, text: CharSequence, callManager: CallManager, message: String, voice: String) : this(1, request, message, text, callManager, callback)

    /**
     * Case 2 stores the client in f1, apiKey in f2, messages in f3, functions in f4 and the
     * five-argument callback in f5.
     */
    constructor(service: MistralClient, messages: List<LlmMessage>, functions: List<FunctionCall>?, callback: (Any?, Any?, Any?, Any?, Any?) -> Unit, apiKey: String) : this(2, service, apiKey, messages, functions, callback)

    /**
     * Case 3 stores the service in f1, key in f2, input in f3, functions in f4 and callback in f5.
     */
    constructor(service: OpenAiChatService, input: List<*>, functions: List<*>, key: String, callback: (Any?, Any?, Any?) -> Unit) : this(3, service, key, input, functions, callback)

    /**
     * The meaning of p1 depends on caseId: a request builder, audio bytes, a subscription flag, a
     * list of engines, one engine, or a context. Every branch returns Unit.
     */
    override fun invoke(p1: Any?): Any? {
        when (caseId) {
            0 -> {
                val builder = p1 as HttpRequestBuilder
                val method = f1 as HttpMethod
                builder.method = method
                // A null host becomes "localhost", a null port 0 and a null path "/", always with
                // the ws scheme. The caller's block runs after the method and URL are set, so it
                // can still override either.
                val port = f4 as Int?
                builder.url("ws", f2 as String? ?: "localhost", port ?: 0, f3 as String? ?: "/")

                (f5 as (HttpRequestBuilder) -> Unit).invoke(builder)
                return Unit
            }

            1 -> {
                val audio = p1 as ByteArray?
                val callback = f5 as (ByteArray?) -> Unit
                // The caller's callback receives the audio first, even when it is null or empty,
                // before the queue is updated.
                callback.invoke(audio)
                val request = f1 as PendingSayRequest
                val text = f3 as CharSequence?
                val callManager = f4 as CallManager
                Log.w("VoypPhone", "TTS request done " + request.position + " " + text)

                // A null or zero-length result counts as a failure. The request leaves the audio
                // queue so playback does not wait on it, and the toast is posted through
                // runOnUiThread only while a call screen exists.
                if (audio == null || audio.size == 0) {
                    Log.w("VoypPhone", "TTS request failed " + request.position + " " + text)
                    callManager.audioRequestQueue.remove(request)
                    val callScreen = callManager.callScreen
                    if (callScreen != null) {
                        val activity = callScreen as CallActivity
                        val errorMessage = f2 as String
                        activity.runOnUiThread { activity.showToast(errorMessage) }
                    }
                } else {
                    // With audio attached, the request stays queued if something is already
                    // playing, or starts the next queued request if the call is connected. If
                    // neither holds, the audio is only stored.
                    request.audio = audio
                    if (callManager.twilioManager.isPlaying()) {
                        Log.w("VoypPhone", "Already playing audio file: added to pending list " + request.position + " " + text)
                    } else if (callManager.isCallConnected()) {
                        callManager.fetchNextRequest()
                    }
                }
                return Unit
            }

            2 -> {
                val useSubscription = p1 as Boolean
                val functions = f4 as List<FunctionCall>?
                val service = f1 as MistralClient
                val callback = f5 as (Any?, Any?, Any?, Any?, Any?) -> Unit
                val messages = f3 as List<LlmMessage>
                val apiKey = f2 as String

                try {
                    // The flag picks the subscription or the standard remote model key. A null
                    // value falls back to the fixed model name.
                    val configModel = (if (useSubscription) getRemoteString("mistral_model_subscription") else getRemoteString("mistral_model"))
                        ?: "mistral-large-latest"

                    val jsonMessages = JSONArray()
                    // The tool name is not reset by messages that are not tool messages
                    var toolName: String? = null
                    for (llmMsg in messages) {
                        var role = "user"
                        // The message type ordinal maps to a role: 1 is assistant, 2 is system, 3
                        // and 4 are tool, and 0 or any other value is user.
                        when (llmMsg.type.ordinal) {
                            1 -> role = "assistant"
                            2 -> role = "system"
                            3, 4 -> {
                                // A tool message with no function call sets toolName to null, so
                                // that message is sent without a name.
                                toolName = llmMsg.functionCall?.name
                                role = "tool"
                            }
                            else -> {}
                        }
                        val msgJson = JSONObject()
                            .put("role", role)
                            .put("content", llmMsg.text)
                        // Only a tool message carries its tool's name; a null or blank one is left
                        // out instead of being sent empty.
                        if (role == "tool" && toolName != null && !toolName.isBlank()) {
                            msgJson.put("name", toolName)
                        }
                        jsonMessages.put(msgJson)
                    }

                    val requestBody = JSONObject()
                    requestBody.put("model", configModel)
                    requestBody.put("messages", jsonMessages)
                    requestBody.put("stream", true)

                    // Tools and tool_choice are added only for a non-empty function list. A null
                    // or empty list sends plain chat messages.
                    if (functions != null && functions.isNotEmpty()) {
                        val jsonTools = JSONArray()
                        for (fn in functions) {
                            val tool = JSONObject()
                                .put("type", "function")
                            val funcObj = JSONObject()
                                .put("name", fn.name)
                                .put("description", fn.description)
                            val paramsSchema = JSONObject()
                                .put("type", "object")

                            // The required array is omitted when null or empty, but properties is
                            // always written. Example: a function whose parameters are null gives
                            // {"type":"object","properties":{}}.
                            val rp = fn.parameters?.required
                            if (rp != null && rp.isNotEmpty()) {
                                val requiredArray = JSONArray()
                                for (r in rp) {
                                    requiredArray.put(r)
                                }
                                paramsSchema.put("required", requiredArray)
                            }

                            val paramProperties = JSONObject()
                            paramsSchema.put("properties", paramProperties)

                            val props = fn.parameters?.properties
                            if (props != null) {
                                // Only each parameter's type and description are copied into the
                                // schema, keyed by the parameter name.
                                for ((name, p) in props) {
                                    val property = JSONObject()
                                        .put("type", p.type)
                                        .put("description", p.description)
                                    paramProperties.put(name, property)
                                }
                            }
                            funcObj.put("parameters", paramsSchema)
                            tool.put("function", funcObj)
                            jsonTools.put(tool)
                        }

                        if (jsonTools.length() > 0){
                            requestBody.put("tools", jsonTools)
                            requestBody.put("tool_choice", "auto")
                        }
                    }

                    Log.i("MistralService", "Mistral API request: $requestBody")
                    // The post runs later on the IO dispatcher, so the surrounding catch covers
                    // only building the body. Errors inside postChatRequest do not reach it.
                    CoroutineLauncher.mainScope().launch(Dispatchers.IO) { postChatRequest(apiKey, requestBody, service, callback) }
                } catch (e: Exception) {
                    // On a build failure the error is logged, a toast is shown, and the callback
                    // gets the exception in its fourth slot with every other argument null.
                    service.app.logError(e)
                    Toast.makeText(service.app, R.string.openai_error, Toast.LENGTH_LONG).show()
                    Log.w("MistralService", "Error loading Mistral API", e)
                    callback.invoke(null, null, null, e, null)
                }
                return Unit
            }

            3 -> {
                val useSubscription = p1 as Boolean
                val service = f1 as OpenAiChatService

                // Model, max tokens, frequency penalty and organization are read fresh from
                // configuration on every invocation.
                val model = if (useSubscription) service.subscriptionChatModel else service.chatModel
                val maxTokens = FirebaseRemoteConfig.getInstance().getLong("max_tokens")
                val frequencyPenalty = FirebaseRemoteConfig.getInstance().getDouble("frequency_penalty")
                val org = getRemoteString("openai_organization")

                // The same f3 message list is passed both into the request builder and to the
                // completion job as its completions list.
                val builder = ChatRequestBuilderLambda(model, service, f3 as List<ChatMessage>, maxTokens, frequencyPenalty, f4 as List<Tool>?)
                val request = chatCompletionRequest(builder)

                val key = f2 as String
                val callback = f5 as (ChatDelta?, Throwable?, Cancellable?) -> Unit
                val completions = f3 as List<ChatMessage>

                CoroutineLauncher.mainScope().launch(Dispatchers.IO) { chatCompletionJob(service, org, key, request, callback, completions, model) }
                return Unit
            }

            4 -> {
                // The counter in f1 goes up once per engine, just before that engine's load
                // starts. The language set, error counter, total counter and callback are shared
                // by every collector, so all engines report into the same state. An empty engine
                // list starts no loads.
                val providers = p1 as List<SpeechEngine>
                for (engine in providers) {
                    val totalEngines = f1 as Ref.IntRef
                    totalEngines.element++
                    val callback = f5 as (List<String>) -> Unit
                    val langCodes = f3 as MutableSet<String>
                    val errorFlag = f4 as Ref.IntRef
                    val targetLang = f2 as String

                    engine.loadVoices(targetLang, ProviderCountCollector(langCodes, errorFlag, totalEngines, callback))
                }
                return Unit
            }

            5 -> {
                val engine = p1 as SpeechEngine
                val voiceManager = f1 as TtsVoiceManager
                val text = f2 as String
                val countryCode = f3 as String
                val model = f4 as String
                val callback = f5 as (ByteArray?) -> Unit

                val remoteConfigInstance = FirebaseRemoteConfig.getInstance()
                // The tts_remote setting decides whether synthesis goes through the authenticated
                // remote request or the engine's own speak call.
                val isRemote = remoteConfigInstance.getBoolean("tts_remote")

                if (isRemote) {
                    val authRepo = voiceManager.application.voypClient

                    // Markdown asterisks are replaced with spaces before synthesis
                    val cleanText = text.replace('*', ' ')

                    // The model string is stripped of its language prefix before it is used as the
                    // voice name, on both paths.
                    val expectedVoiceName = TtsVoiceManager.stripLanguagePrefix(voiceManager, model)
                    val engineName = engine.name

                    val listener = LanguagesVoicesLambda(voiceManager, callback)

                    // With no signed-in user, or no ID token, no request is made and the callback
                    // is never called. getIdToken(false) reuses a cached token while it is still
                    // valid.
                    FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnCompleteListener(
                        SayRequestCallback(authRepo, cleanText, countryCode, expectedVoiceName, engineName, listener)
                    )
                } else {
                    val cleanText = text.replace('*', ' ')
                    // The local path passes the caller's callback straight to the engine, with the
                    // same asterisk cleanup as the remote path.
                    engine.speak(cleanText, countryCode, TtsVoiceManager.stripLanguagePrefix(voiceManager, model), callback)
                }
                return Unit
            }

            else -> {
                // The default branch only checks that p1 is a Context. It reads the error from f1,
                // the fragment from f2, the page of calls from f3 and two dates from f4 and f5.
                p1 as Context
                val fragment = f2 as HomeFragment
                val errorParam = f1 as Throwable?

                if (errorParam != null) {
                    val activity = fragment.activity
                    if (activity != null) {
                        activity.showToast(errorParam.message)
                    }

                    fragment.swipeRefreshLayout.isRefreshing = false
                    fragment.loadingCalls = false
                } else {
                    // If the fragment has no activity, nothing below runs: the spinner and loading
                    // flag stay as they were.
                    val activity = fragment.activity
                    if (activity != null) {
                        val callEntriesList = ArrayList<CallEntry>()
                        val voypCalls = f3 as List<VoypCall>?

                        if (voypCalls != null) {
                            var position = 0
                            // Each call's blank messages are removed from its own list in place
                            // before it is wrapped.
                            for (call in voypCalls) {
                                (call.messages as MutableList<VoypCallMessage>?)?.removeAll(BlankMessagePredicate.INSTANCE)

                                // Inbound calls are matched by the caller's number and other calls
                                // by the dialled number. An unknown number gets a placeholder
                                // contact named by the formatted number, with the raw number as
                                // its id.
                                val phoneNumber = if (call.direction == "inbound") call.from else call.number
                                var contact = activity.findContact(phoneNumber ?: "")

                                if (contact == null) {
                                    contact = VoypContact()
                                    contact.name = fragment.voypApplication.formatPhoneNumber(phoneNumber)
                                    phoneNumber?.let { contact.numbers.add(it) }
                                    contact.id = phoneNumber
                                }

                                val messages = call.messages
                                if (messages != null && !messages.isEmpty())
                                    // position counts only calls that still have messages after
                                    // blank ones are removed.
                                    position++

                                val callEntry = CallEntry(
                                    fragment.voypApplication.formatPhoneNumber(phoneNumber),
                                    contact,
                                    call
                                )
                                callEntriesList.add(callEntry)

                                val currentCall = fragment.currentCall
                                // currentCall follows the newest call seen: it is replaced when it
                                // is unset or its date is earlier than this call's.
                                if (currentCall == null || currentCall.date.before(call.getVoypCallDate())) {
                                    fragment.currentCall = callEntry
                                }
                            }

                            // Three or more calls with messages trigger the review flow unless the
                            // reviewed preference is set. Example: five calls, three of them with
                            // messages, give position 3 and a review request.
                            if (position >= 3) {
                                val voypApplication = fragment.voypApplication
                                val currentActivity = fragment.requireActivity()

                                if (!voypApplication.getBooleanPref("reviewed", false)) {
                                    val manager = ReviewManagerFactory.create(voypApplication)
                                    val reviewRequest = manager.requestReviewFlow()
                                    reviewRequest.addOnCompleteListener(
                                        ReviewFlowListener(
                                            manager,
                                            5,
                                            currentActivity,
                                            voypApplication
                                        )
                                    )
                                }
                            }

                            if (callEntriesList.size > 1) {
                                // The sort is skipped for zero or one entry.
                                callEntriesList.sortWith(SortComparator(13))
                            }

                            if (callEntriesList.isNotEmpty()) {
                                // With calls already listed and a positive f4 time, the new page
                                // goes on top. Inserting the reversed page at index 0 keeps its
                                // order: [A,B,C] inserts C, then B, then A, giving A,B,C first.
                                // Otherwise the page is appended.
                                if (fragment.calls.isNotEmpty() && (f4 as Date).time > 0) {
                                    for (entry in callEntriesList.reversed()) {
                                        fragment.calls.add(0, entry)
                                    }

                                    CoroutineLauncher.launch(CoroutineLauncher.mainScope(), null, null, ScrollToTopJob(fragment), 3)
                                } else {
                                    fragment.calls.addAll(callEntriesList)
                                }

                                val callsViewModel = fragment.callsViewModel
                                if (callsViewModel != null) {
                                    // The view model gets the adapter's list, not callEntriesList,
                                    // and receives null when there is no adapter.
                                    callsViewModel.callsLiveData.postValue(fragment.adapter?.getCalls())
                                }

                                fragment.noCalls.visibility = View.GONE
                            }

                            // A positive f5 time with fewer than 50 calls in the page marks the
                            // history as exhausted, which stops further paging.
                            if ((f5 as Date).time > 0 && (voypCalls.size < 50 || voypCalls.isEmpty())) {
                                fragment.hasMoreCalls = false
                                Log.w("HomeFragment", "User has no more calls from now on")
                            }

                            // Visibility is recomputed from the whole list, so an empty fragment
                            // list shows the empty view even after the page was merged.
                            fragment.noCalls.visibility = if (fragment.calls.isEmpty()) View.VISIBLE else View.GONE

                            fragment.swipeRefreshLayout.isRefreshing = false
                            fragment.loadingCalls = false

                            // Without an adapter this falls through to the error handling below
                            val adapter = fragment.adapter
                            if (adapter != null) {
                                adapter.notifyDataSetChanged()
                                return Unit
                            }
                        }

                        // This is reached when the page is null, or when there is no adapter after
                        // merging. Both cases show the call-log error toast.
                        fragment.swipeRefreshLayout.isRefreshing = false
                        fragment.loadingCalls = false

                        val errActivity = fragment.activity
                        if (errActivity != null) {
                            errActivity.showToast(R.string.call_logs_error)
                        }
                    }
                }
                return Unit
            }
        }
    }
}
