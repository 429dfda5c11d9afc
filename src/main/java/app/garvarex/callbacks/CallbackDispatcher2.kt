/*
 * Runs one of several callbacks, chosen by an integer mode fixed at construction, on the single
 * argument it is invoked with. The callbacks cover the voice preference screen, a subscription
 * check before dialing, request building for Claude, Mistral and OpenAI once an API key arrives,
 * and call list updates in the home screen. All state is held in four untyped fields whose meaning
 * depends on the mode, and invoke casts them back to the types that mode expects. A field that
 * does not hold the expected type throws ClassCastException inside invoke.
 */
package app.garvarex.callbacks

import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.preference.ListPreference
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data2.TtsVoice
import app.garvarex.data.model.VoypCall
import app.garvarex.data.model.VoypDeleteCallResponse
import app.garvarex.ui.home.HomeFragment
import app.garvarex.ui.paywall.PaywallActivity
import app.garvarex.ui.preferences.VoypPreferencesFragment
import calls.CallEntry
import app.claude.ClaudeRequestSender
import app.claude.ClaudeService
import app.garvarex.async.BranchingLambda
import app.garvarex.client.CallManager
import app.garvarex.client.SubscriptionCheck
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import format.toContentBlock
import format.toToolUseBlock
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import p.MistralClient
import app.aichat.OpenAiChatService
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.Tool
import org.json.JSONArray
import org.json.JSONObject
import app.garvarex.util.getRemoteString
import app.garvarex.util.logEvent
import app.garvarex.util.runIfAdded
import app.garvarex.util.setViewVisibilityAnimated

/**
 * Dispatches one of several callbacks, chosen by [mode].
 */
class CallbackDispatcher2 private constructor(
    @JvmField val mode: Int,
    @JvmField val payload: Any?,
    @JvmField val text: Any?,
    @JvmField val target: Any?,
    @JvmField val extra: Any?
) : Lambda<Unit>(1), (Any?) -> Unit {

    /**
     * Builds the dial callback with mode 2, invoked with whether the user is subscribed. It stores
     * data as payload, message as text, the manager as target and the country code holder as
     * extra.
     */
    constructor(
        manager: CallManager,
        message: String?,
        data: String?,
        countryCodeRef: Ref.ObjectRef<*>
    ) : this(2, data, message, manager, countryCodeRef)

    /**
     * Takes the mode last and reorders the arguments into the primary constructor's order, so
     * callers must pass them in this order and not the primary one.
     */
    constructor(target: Any?, payload: Any?, extra: Any?, text: Any?, mode: Int) :
        this(mode, payload, text, target, extra)

    constructor(payload: List<*>?, target: Any?, extra: Any?, text: Any?, mode: Int) :
        this(mode, payload, text, target, extra)

    /**
     * Fixes mode 1 for the voice list on the preference screen, keeping the preferences in extra.
     */
    constructor(
        payload: List<*>?,
        text: String?,
        target: VoypPreferencesFragment,
        extra: SharedPreferences
    ) : this(1, payload, text, target, extra)

    /**
     * The argument's type depends on the mode: Boolean for 0 and 2, an API key String for 3, 6 and
     * 7, a delete response for 8 and a VoypCall otherwise.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (mode) {
            // Fills the voice preference once the fragment is attached
            0 -> {
                val isTesting = p1 as Boolean
                val voiceList = payload as List<TtsVoice>
                val voicesPref = extra as ListPreference
                val currentVoice = text as String?
                val fragment = target as VoypPreferencesFragment
                // The populator runs only if the fragment is still added, so a result arriving
                // after the screen has closed does not touch its preferences.
                fragment.runIfAdded(
                    VoiceListPopulator(isTesting, voiceList, voicesPref, currentVoice, fragment)
                )
            }

            // Starts the voice selection when the first voice differs from the current one
            1 -> {
                val voices = payload as List<TtsVoice>
                // Nothing happens for an empty list. Nothing also happens when the first voice
                // already has the current voice id, so selection starts only when that first voice
                // differs from it.
                if (voices.isNotEmpty() && voices.firstOrNull()?.voiceId != text as String?) {
                    val fragment = target as VoypPreferencesFragment
                    // A detached fragment has no activity, and then the selection is skipped.
                    fragment.activity?.let {
                        val voicesPref = extra as SharedPreferences
                        // runVoiceSelection is launched in a new main-thread scope rather than
                        // being called directly.
                        MainScope().launch { runVoiceSelection(it, voicesPref, voices) }
                    }
                }
            }

            // Checks the subscription before placing a call
            2 -> {
                val isSubscribed = p1 as Boolean
                // When the key has no value, getBoolean returns false, and the call goes ahead
                // without the paywall.
                val requireSubscription =
                    FirebaseRemoteConfig.getInstance().getBoolean("require_subscription")
                val manager = target as CallManager
                if (requireSubscription && !isSubscribed) {
                    manager.app.logEvent("subscription_required", null)
                    val ctx = manager.app
                    ctx.startActivity(Intent(ctx, PaywallActivity::class.java).apply {
                        // Android requires this flag when an activity is started from a context
                        // that is not an Activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                    // The toast is shown alongside the paywall, and the call is not placed.
                    Toast.makeText(ctx, 2131952269, Toast.LENGTH_SHORT).show()
                } else {
                    val countryCodeRef = extra as Ref.ObjectRef<*>

                    // A null message clears greetingText and systemPrompt before dialing, so no
                    // greeting from an earlier call is reused.
                    val message = text as String?
                    if (message != null) {
                        manager.greetingText = message
                        val countryCode2 = countryCodeRef.element as String
                        val isIncoming = manager.currentCall?.incoming == true
                        val data = payload as String
                        // The dial continues from the PreferenceActionLambda passed last, not from
                        // here, once buildPrompt has the prompt.
                        manager.app.client.buildPrompt(
                            data,
                            message,
                            countryCode2,
                            isIncoming,
                            PreferenceActionLambda(manager, data, countryCodeRef, 6)
                        )
                    } else {
                        manager.greetingText = null
                        manager.systemPrompt = null
                        val countryCode = countryCodeRef.element as String
                        // The number is dialed directly with the country code currently held in
                        // the shared reference.
                        manager.dispatchNumber(payload as String, countryCode)
                    }
                }
            }

            // Builds the Claude message list once the API key is known
            3 -> {
                // For a null or empty key, only an error is logged: no request is sent and the
                // callback held in text is never called.
                val apiKey = p1 as String?
                if (!apiKey.isNullOrEmpty()) {
                    val functions = payload as List<FunctionCall>?
                    var model = "claude-3-haiku-20240307"
                    val service = target as ClaudeService
                    // An empty function list counts as no functions. With functions the model
                    // comes from "claude_model_subscription", and otherwise from "claude_model". A
                    // null remote value keeps the default model.
                    if (functions != null && !functions.isEmpty()) {
                        val configured = getRemoteString("claude_model_subscription")
                        if (configured != null) {
                            model = configured
                        }
                    } else {
                        val configured = getRemoteString("claude_model")
                        if (configured != null) {
                            model = configured
                        }
                    }
                    val messages = extra as List<LlmMessage>
                    val requestSender = ClaudeRequestSender(
                        functions,
                        apiKey,
                        model,
                        service,
                        text as (String?, FunctionCallRequest?, Throwable?) -> Unit,
                        messages
                    )
                    // Converts the message list into role-tagged JSON objects and keeps the system
                    // text apart, because it travels separately from the message array.
                    val array = JSONArray()
                    var systemPrompt: String? = null
                    for (message in messages) {
                        // Only the most recently added object can be merged into. For example,
                        // USER "a", USER "b", ASSISTANT "c" yields two objects: a user object with
                        // two blocks and an assistant object with one.
                        val last = if (array.length() == 0) null else array.get(array.length() - 1)
                        val previous = last as? JSONObject
                        when (message.type) {
                            LlmMessageType.USER -> {
                                // Consecutive messages of one role share a content array
                                if (previous != null && previous.optString("role") == "user") {
                                    // If the previous object has no content array, merging is
                                    // skipped and a new object is added below.
                                    val block = toContentBlock(message)
                                    val content = previous.optJSONArray("content")
                                    if (content != null) {
                                        content.put(block)
                                        continue
                                    }
                                }
                                val block = toContentBlock(message)
                                val content = JSONArray()
                                content.put(block)
                                array.put(JSONObject().put("role", "user").put("content", content))
                            }
                            LlmMessageType.ASSISTANT -> {
                                if (previous != null && previous.optString("role") == "assistant") {
                                    val block = toContentBlock(message)
                                    val content = previous.optJSONArray("content")
                                    if (content != null) {
                                        content.put(block)
                                        continue
                                    }
                                }
                                val block = toContentBlock(message)
                                val content = JSONArray()
                                content.put(block)
                                array.put(JSONObject().put("role", "assistant").put("content", content))
                            }
                            // The system text is kept out of the array. If several SYSTEM messages
                            // occur, the last one wins.
                            LlmMessageType.SYSTEM -> systemPrompt = message.text
                            LlmMessageType.FUNCTION -> {
                                // A function call is a tool use block attached to the assistant
                                // turn, so it joins a preceding assistant object just as assistant
                                // text does.
                                if (previous != null && previous.optString("role") == "assistant") {
                                    val block = toToolUseBlock(message)
                                    val content = previous.optJSONArray("content")
                                    if (content != null) {
                                        content.put(block)
                                        continue
                                    }
                                }
                                val block = toToolUseBlock(message)
                                val content = JSONArray()
                                content.put(block)
                                array.put(JSONObject().put("role", "assistant").put("content", content))
                            }
                            LlmMessageType.FUNCTION_RESPONSE -> {
                                // Tool results are never merged: each becomes its own user object
                                // whose tool_use_id comes from the message's function call, and
                                // that id is null when the call is missing.
                                val block = JSONObject()
                                block.put("type", "tool_result")
                                block.put("tool_use_id", message.functionCall?.id)
                                block.put("content", message.text)
                                val content = JSONArray()
                                content.put(block)
                                array.put(JSONObject().put("role", "user").put("content", content))
                            }
                            else -> {}
                        }
                    }
                    // systemPrompt stays null when the list has no SYSTEM message.
                    requestSender.invoke(array, systemPrompt)
                } else Log.e("ClaudeService", "Claude API key not found")
            }

            // Sends the Mistral request
            6 -> {
                val mistralKey = p1 as String?
                if (mistralKey != null && !mistralKey.isEmpty()) {
                    // In this mode payload holds the messages and extra holds the functions, which
                    // is the reverse of mode 7.
                    val app = (target as MistralClient).app
                    // The request runs once the subscription state is known.
                    app.billing.checkSubscription(BranchingLambda(target,
                        payload as List<LlmMessage>,
                        extra as List<FunctionCall>?,
                        text as (Any?, Any?, Any?, Any?, Any?) -> Unit,
                        mistralKey)
                    )
                } else
                    Log.e("MistralService", "Mistral API key not found")
            }

            // Enqueues the OpenAI request
            7 -> {
                val openAiKey = p1 as String?
                if (openAiKey != null && !openAiKey.isEmpty()) {
                    // Here payload holds the functions and extra the messages.
                    val functions = payload as List<Any?>
                    val service = target as OpenAiChatService
                    // Both lists are logged before any billing check, so they are logged even when
                    // the request later does not go ahead.
                    OpenAiChatService.logFunctions(functions as List<Tool>)
                    OpenAiChatService.logMessages(extra as List<ChatMessage>)
                    val client = service.application.billing
                    // The messages go first, the functions second, as the request takes them.
                    val request = BranchingLambda(
                        service,
                        extra as List<Any?>,
                        payload as List<Any?>,
                        openAiKey,
                        text as (Any?, Any?, Any?) -> Unit
                    )
                    // The request is wrapped in a subscription check, which is handed to the
                    // billing client's configuration step.
                    client.ensureConfigured(SubscriptionCheck(request, client))
                } else
                    Log.w("OpenAIService", "OpenAI key not found")
            }

            // Counts finished deletions and ends the refresh after the last one
            8 -> {
                // The counter advances for every response, including a null or failed one, so the
                // refresh ends after all deletions report back, whatever their outcome.
                val response = p1 as VoypDeleteCallResponse?
                val deleted = target as Ref.IntRef
                deleted.element++
                val fragment = payload as HomeFragment
                // Only a response reporting deleted == 1 removes the row from the list.
                if (response?.deleted == 1)
                    fragment.removeCall(((extra as CallEntry).call.callSid))
                // text holds the total number of deletions issued. With a total of 3, the third
                // response raises the counter to 3, which stops the spinner and hides the delete
                // button over 200 ms.
                if (deleted.element == (text as Ref.IntRef).element) {
                    fragment.swipeRefreshLayout.isRefreshing = false
                    fragment.getMainActivity()?.let {
                        it.deleteButton.setViewVisibilityAnimated(View.GONE, 200L)
                    }
                }
            }

            // Replaces an updated call in the list, or reloads the calls
            else -> {
                // Modes 1, 4, 5 and any mode above 8 all end up in this branch.
                val voypCall = p1 as VoypCall?
                val fragment = extra as HomeFragment
                if (voypCall != null) {
                    val entry = payload as CallEntry
                    val updated = CallEntry(entry.formattedNumber, entry.contact, voypCall)
                    val id = text as String?
                    val list = fragment.calls
                    // If no entry has the given call sid, the index is -1 and neither the list nor
                    // the view changes.
                    val index = list.indexOfFirst { it.call.callSid == id }
                    if (index >= 0) {
                        list[index] = updated
                        // The list is mutated in place and a copy is posted, so filtering the
                        // fragment's list later keeps the view model's.
                        fragment.callsViewModel?.callsLiveData?.postValue(fragment.adapter?.getCalls())
                        fragment.adapter?.notifyItemChanged(index)
                    }
                } else {
                    // A null call reloads the list, passing the fragment's current call date.
                    fragment.loadCalls(null, fragment.currentCall?.date)
                }
            }
        }
    }
}
