package app.aichat

import a.ConversationTools
import a.ConversationTools.calendarCreateFunctionCall
import a.ConversationTools.calendarReadFunctionCall
import a.ConversationTools.copilotFunctionCall
import a.ConversationTools.defaultEnglishText
import a.ConversationTools.pressKeyFunctionCall
import a.ConversationTools.hangupFunctionCall
import android.util.Log
import android.widget.Toast
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.callbacks.PreferenceActionLambda
import app.garvarex.client.ConversationHandler
import app.garvarex.client.RequestTaskListener
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getRemoteBoolean
import app.garvarex.util.getRemoteString
import app.garvarex.util.getStringPref
import app.garvarex.util.isLlmRemoteEnabled
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.parseDateMillis
import o.Conversation
import o.ConversationResult
import o.HistoryEntry
import p.ReplyCallback
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.Tool
import com.aallam.openai.api.chat.chatCompletionRequest
import com.aallam.openai.api.model.ModelId
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.aichat.OpenAiMappers.toChatMessage
import app.aichat.OpenAiMappers.toTool
import java.util.Date
import java.util.UUID
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps one call's chat state. Each finished tool call goes into history as a FUNCTION entry
 * followed by a FUNCTION_RESPONSE entry, and then getResponse asks the model for the next turn.
 */
open class OpenAiConversation(@JvmField val application: VoypApplication) : Conversation {

    @JvmField var listener: ConversationHandler? = null
    var conversationId: String = UUID.randomUUID().toString()
    private val history = ArrayList<HistoryEntry>()
    private var pendingFunctionCall: FunctionCallRequest? = null
    private var pendingCallId: String? = null
    private var systemPrompt: String? = null

    /**
     * Does nothing when no call is pending. The pending fields are cleared before getResponse, so
     * a tool call in the next reply can set them again.
     */
    final override fun onFunctionResult(result: String) {
        val functionCall = pendingFunctionCall
        if (functionCall != null) {
            // Add the function call and its result to the history
            val callEntryId = UUID.randomUUID().toString()
            // The non-streaming path passes a null call id, so its entries get an empty id here.
            val callMessage = LlmMessage(pendingCallId ?: "", LlmMessageType.FUNCTION, functionCall.name, functionCall)
            val callEntry = HistoryEntry(callEntryId, callMessage)

            val resultEntryId = UUID.randomUUID().toString()
            val resultMessage = LlmMessage(result, LlmMessageType.FUNCTION_RESPONSE, functionCall.name, functionCall)
            val resultEntry = HistoryEntry(resultEntryId, resultMessage)

            history.addAll(listOf(callEntry, resultEntry))

            pendingFunctionCall = null
            pendingCallId = null

            getResponse()
        }
    }

    private fun addCalendarEvent(functionCall: FunctionCallRequest, callId: String?) {
        val dateText = functionCall.parameters?.get("date")
        val titleText = functionCall.parameters?.get("title")

        // If the date or title is missing, or the date does not parse, nothing is added to history
        // and no new request is made.
        if (dateText != null && titleText != null) {
            val isoDate: Long? = parseDateMillis(dateText)

            if (isoDate != null) {
                val calendarText = application.getStringPref("calendar_id", "3")
                // A non-numeric "calendar_id" pref throws NumberFormatException.
                // handleFunctionCall catches and logs it, and the model gets no reply.
                val calendarId = if (calendarText != null) Integer.parseInt(calendarText) else 3
                // Events last one hour: a start of 10:00 gives an end of 11:00 (3,600,000 ms
                // later).
                val eventAdded = application.calendarStore.insertEvent(calendarId, titleText, isoDate, isoDate + 3600000, functionCall.parameters?.get("description"), functionCall.parameters?.get("location"))

                val callMessage = LlmMessage(callId ?: "", LlmMessageType.FUNCTION, functionCall.name, functionCall)
                val callEntry = HistoryEntry(UUID.randomUUID().toString(), callMessage)

                // The model reads this reply as plain text, for example "{success: true}".
                val resultMessage = LlmMessage("{success: $eventAdded}", LlmMessageType.FUNCTION_RESPONSE, functionCall.name, functionCall)
                val resultEntry = HistoryEntry(UUID.randomUUID().toString(), resultMessage)

                history.addAll(listOf(callEntry, resultEntry))

                getResponse()
            }
        }
    }

    private fun checkFreeSlot(functionCall: FunctionCallRequest, callId: String?) {
        val dateText = functionCall.parameters?.get("date")
        if (dateText != null) {
            val isoDate = parseDateMillis(dateText)
            if (isoDate != null) {
                Log.i("OpenAIConversation", "Checking free slot for $dateText - " + Date(isoDate))
                // hardcoded duration of 60 mins per slot
                val slotFree = application.calendarStore.isSlotFree(isoDate, isoDate + 60 * 60 * 1000)

                val callMessage = LlmMessage(callId ?: "", LlmMessageType.FUNCTION, functionCall.name, functionCall)
                val callEntry = HistoryEntry(UUID.randomUUID().toString(), callMessage)

                val resultMessage = LlmMessage("{free: $slotFree}", LlmMessageType.FUNCTION_RESPONSE, functionCall.name, functionCall)
                val resultEntry = HistoryEntry(UUID.randomUUID().toString(), resultMessage)

                history.addAll(listOf(callEntry, resultEntry))

                getResponse()
            }
        }
    }

    /**
     * Key presses are always offered as a tool. The calendar tools need both the remote "calendar"
     * flag and the local pref. Copilot needs only the pref, and hangup needs only the remote flag.
     */
    fun sendRequest(messages: List<LlmMessage>) {
        val functions = ArrayList<FunctionCall>()
        functions.add(pressKeyFunctionCall())
        val calendarRemote = FirebaseRemoteConfig.getInstance().getBoolean("calendar")
        if (calendarRemote && application.getBooleanPref("calendar", false)) {
            functions.add(calendarCreateFunctionCall(this))
            functions.add(calendarReadFunctionCall(this))
        }
        if (application.getBooleanPref("copilot", false)) {
            functions.add(copilotFunctionCall(this))
        }
        if (FirebaseRemoteConfig.getInstance().getBoolean("hangup")) {
            functions.add(hangupFunctionCall())
        }

        Log.i("OpenAIConversation", "OpenAI Call reply started")

        if (!isStreamingEnabled) {
            // Each non-streaming request gets a fresh conversationId.
            conversationId = UUID.randomUUID().toString()
            val service = getService()
            // Functions are only offered once the conversation has more than the opening messages
            val tools = if (messages.size > 2) functions else null
            // A text result takes priority over a function call. If there is neither, the listener
            // gets the error.
            val onReply: (String?, FunctionCallRequest?, Throwable?) -> Unit = { result, functionCallRequest, error ->
                if (result != null) {
                    Log.i("OpenAIConversation", "OPENAI Call reply: " + result.length + " " + result)
                    streamText(result)
                } else if (functionCallRequest != null) {
                    Log.i("OpenAIConversation", "OPENAI Call function call: " + functionCallRequest.name)
                    // The call runs on the main dispatcher after 100 ms.
                    MainScope().launch {
                        delay(100)
                        handleFunctionCall(functionCallRequest, null)
                    }
                    Log.i("OpenAIConversation", "OPENAI Call submit function call: " + functionCallRequest.name)
                } else {
                    Log.w("OpenAIConversation", "OPENAI Call reply: " + error)
                    errorReport(error ?: IllegalStateException("Empty reply"))
                }
            }
            if (messages.isEmpty()) {
                onReply(null, null, null)
            } else {
                val serviceApplication = service.application
                if (serviceApplication.isLlmRemoteEnabled()) {
                    serviceApplication.voypClient.sendLlmRequest("chatgpt", messages, tools) { result, functionCallRequest, error ->
                        onReply(result as String?, functionCallRequest as FunctionCallRequest?, error as Throwable?)
                    }
                } else {
                    val chatMessages = ArrayList<ChatMessage>()
                    for (message in messages) {
                        chatMessages.add(toChatMessage(message))
                    }
                    // Only one direct completion per service runs at a time: starting a new one
                    // cancels the previous job.
                    service.currentJob?.cancel()
                    val chatTools: List<Tool>? = tools?.map { toTool(it) }
                    val onCompletion: (String?, FunctionCallRequest?, Throwable?) -> Unit = { result, functionCallRequest, error ->
                        onReply(result, functionCallRequest, error)
                    }
                    var job: Job? = null
                    val apiKey = getRemoteString(service.provider)
                    // With no API key or no messages, job stays null, onCompletion never runs, and
                    // the listener gets no reply.
                    if (!apiKey.isNullOrEmpty()) {
                        val organization = getRemoteString("openai_organization")
                        if (chatMessages.isNotEmpty()) {
                            val maxTokenLimit = FirebaseRemoteConfig.getInstance().getLong("max_tokens")
                            val frequencyPenaltyValue = FirebaseRemoteConfig.getInstance().getDouble("frequency_penalty")
                            // Any tool in the request forces the advanced model. The basic model
                            // is used only when the user is not subscribed and no tools are offered.
                            val modelName = if (!serviceApplication.appSettings.isSubscribed && chatTools.isNullOrEmpty()) {
                                service.chatModel
                            } else {
                                service.subscriptionChatModel
                            }
                            val request: ChatCompletionRequest = chatCompletionRequest {
                                model = ModelId(modelName)
                                this.messages = chatMessages
                                // The remote value is a Long and is narrowed to Int here.
                                maxTokens = maxTokenLimit.toInt()
                                frequencyPenalty = frequencyPenaltyValue
                                this.tools = chatTools
                            }
                            OpenAiChatService.logMessages(chatMessages)
                            OpenAiChatService.logFunctions(chatTools)
                            job = MainScope().launch(Dispatchers.IO) {
                                service.runCompletion(organization, apiKey, request, modelName, chatMessages, onCompletion)
                            }
                        }
                    } else {
                        Log.w("OpenAIService", "OpenAI key not found")
                    }
                    service.currentJob = job
                }
            }
            return
        }

        // Only read for the lengths shown in the logs.
        val newText = StringBuilder()
        val service = getService()
        // Functions are only offered once the conversation has more than the opening messages
        val tools = if (messages.size > 2) functions else null
        // Lets the listener stop the running stream.
        val canceller = ConversationResult { service.currentJob?.cancel() }
        // A non-null delta is one streamed chunk. Any other call is the finish event, carrying a
        // result, a function call or an error.
        val onStreamEvent: (String?, String?, FunctionCallRequest?, String?, Throwable?) -> Unit = { delta, result, functionCallRequest, callId, error ->
            if (delta != null) {
                Log.d("OpenAIConversation", "onResult " + newText.length)
                newText.append(delta)
                listener?.onSpeechChunk(delta, canceller)
            } else {
                Log.d("OpenAIConversation", "onFinish " + newText.length)
                if (result != null) {
                    Log.i("OpenAIConversation", "OPENAI Call reply: " + result.length + " " + result)
                    listener?.onFinalResult()
                } else if (functionCallRequest != null) {
                    Log.i("OpenAIConversation", "OPENAI Call function call: " + functionCallRequest.name)
                    MainScope().launch {
                        delay(100)
                        handleFunctionCall(functionCallRequest, callId)
                    }
                    Log.i("OpenAIConversation", "OPENAI Call submit function call: " + functionCallRequest.name)
                } else {
                    Log.w("OpenAIConversation", "OPENAI Call reply: " + error)
                    errorReport(error ?: IllegalStateException("Empty reply"))
                }
            }
        }
        if (messages.isEmpty()) {
            onStreamEvent(null, null, null, null, null)
        } else {
            val serviceApplication = service.application
            if (serviceApplication.isLlmRemoteEnabled()) {
                val client = serviceApplication.voypClient
                val request = JSONObject()
                val array = JSONArray()
                for (message in messages) {
                    // Blank messages are dropped. Every type other than USER and SYSTEM, including
                    // function entries, is sent as "assistant" with only its text.
                    if (!message.text.isBlank()) {
                        val item = JSONObject()
                        item.put("content", message.text)
                        when (message.type) {
                            LlmMessageType.USER -> item.put("role", "user")
                            LlmMessageType.SYSTEM -> item.put("role", "system")
                            else -> item.put("role", "assistant")
                        }
                        array.put(item)
                    }
                }
                // This body carries only the engine and the messages. No tool list is sent on this
                // path.
                request.put("engine", "chatgpt")
                request.put("messages", array)
                val body = request.toString()
                // This only catches exceptions thrown while the request is being set up. Failures
                // inside the token callback happen later, outside this try.
                try {
                    Log.i("VoypClient", "llm remote $body")
                    // The stream is read line by line and each chunk goes to ReplyCallback.
                    val sendRemote = PreferenceActionLambda(body, client, ReplyCallback(this, StringBuilder(), 1))
                    // With no signed-in user or a failed token task, nothing is sent and no reply
                    // comes. getIdToken(false) reuses the cached token unless it has expired.
                    val currentUser = FirebaseAuth.getInstance().currentUser
                    if (currentUser != null) {
                        currentUser.getIdToken(false).addOnCompleteListener(RequestTaskListener(client) { sendRemote(it) })
                    }
                } catch (e: Exception) {
                    val clientApplication = client.app
                    clientApplication.logError(e)
                    Toast.makeText(clientApplication, R.string.network_error, Toast.LENGTH_LONG).show()
                    Log.w("VoypClient", "Error loading completion $body", e)
                }
            } else {
                val chatMessages = ArrayList<ChatMessage>()
                for (message in messages) {
                    chatMessages.add(toChatMessage(message))
                }
                // Collects the chunks so the finish event carries the whole reply. For example,
                // "Hel" then "lo" gives "Hello". Empty text becomes null, so a stream with only a
                // function call is routed to the function branch.
                val streamedText = StringBuilder()
                val chatTools: List<Tool>? = tools?.map { toTool(it) }
                val onChunk: (String?, FunctionCallRequest?, Throwable?) -> Unit = { delta, functionCallRequest, error ->
                    if (delta != null) {
                        streamedText.append(delta)
                        onStreamEvent(delta, null, null, null, null)
                    } else {
                        onStreamEvent(null, streamedText.toString().takeIf { it.isNotEmpty() }, functionCallRequest, null, error)
                    }
                }
                // The key is resolved through remote config before every streamed request.
                serviceApplication.fetchRemoteConfig(service.provider) { apiKey: String? ->
                    service.streamCompletion(apiKey, chatMessages, chatTools, onChunk)
                }
            }
        }
    }

    /**
     * The order is: system prompt (only if non-blank), the two fixed framing messages, then
     * history in insertion order.
     */
    final override fun getResponse() {
        val messages = ArrayList<LlmMessage>()
        val prompt = systemPrompt
        if (prompt != null) {
            if (!prompt.isBlank()) {
                messages.add(LlmMessage(prompt, LlmMessageType.SYSTEM))
            }
        }
        messages.add(LlmMessage("I will act as the person on the phone, you reply as the AI assistant to achieve the goal of the call", LlmMessageType.USER))
        messages.add(LlmMessage("OK, understood, conversation starts now", LlmMessageType.ASSISTANT))

        for (h in history) {
            messages.add(h.message)
        }

        // If no conversation yet, generate prompt
        if (history.isEmpty()) {
            val language = application.getStringPref("language", "en-US")
            getService().translateEnglishText(defaultEnglishText(), language ?: "en-US") { prompt: String? ->
                val userMsg = LlmMessage(prompt ?: defaultEnglishText(), LlmMessageType.USER)
                messages.add(userMsg)

                sendRequest(messages)
            }
        } else {
            sendRequest(messages)
        }
    }

    /**
     * The copilot branch does not return, so the name checks below still run after it.
     */
    fun handleFunctionCall(functionCall: FunctionCallRequest, callId: String?) {
        Log.i("OpenAIConversation", "OPENAI function " + functionCall.name + " " + functionCall.parameters)
        try {
            if (functionCall.name == copilotFunctionCall(this).name && functionCall.parameters?.get("question") != null) {
                application.logEvent("function_copilot", null)
                val question = functionCall.parameters?.get("question")
                if (!question.isNullOrBlank()) {
                    // Stays pending until the user's answer comes back through onFunctionResult.
                    pendingFunctionCall = functionCall
                    pendingCallId = callId

                    MainScope().launch(block = StreamBlankCheckLambda(this, question, callId, null) as suspend CoroutineScope.() -> Unit)
                }
            }

            // A key press adds nothing to history and starts no new request.
            if (functionCall.name == pressKeyFunctionCall().name) {
                val key = functionCall.parameters?.get("key")
                if (key != null) {
                    try {
                        application.logEvent("function_press_key", null)
                        application.callManager.sendDigits(key)
                    } catch (e: Exception) {
                        application.logError(e)
                    }
                }
                return
            }

            if (functionCall.name == hangupFunctionCall().name) {
                application.logEvent("function_hangup", null)
                // The farewell goes to the listener one character at a time, followed by
                // onFinalResult. The hang-up happens whether or not a message was given.
                if (functionCall.parameters?.get("message") != null) {
                    // Send the farewell message one character at a time before hanging up
                    for (c in functionCall.parameters?.get("message")?.toCharArray() ?: charArrayOf()) {
                        listener?.onSpeechChunk("" + c, null)
                    }
                    listener?.onFinalResult()
                }
                application.callManager.hangUp()
                return
            }

            if (functionCall.name == calendarReadFunctionCall(this).name) {
                // Calls with null or empty parameters are ignored.
                if (functionCall.parameters != null && functionCall.parameters!!.isNotEmpty()) {
                    application.logEvent("function_free_slot", null)
                    checkFreeSlot(functionCall, callId)
                }
                return
            }

            if (functionCall.name == calendarCreateFunctionCall(this).name) {
                if (functionCall.parameters != null && functionCall.parameters!!.isNotEmpty()) {
                    application.logEvent("function_add_to_calendar", null)
                    addCalendarEvent(functionCall, callId)
                }
                return
            }

        } catch (e: Exception) {
            Log.w("OpenAIConversation", "Error handling function " + functionCall.name + " " + functionCall.parameters, e)
            application.logError(e)
        }
    }

    final override fun setSystemPrompt(systemPrompt: String?) {
        this.systemPrompt = systemPrompt
    }

    final override fun setListener(listener: ConversationHandler?) {
        this.listener = listener
    }

    final override fun getApplication(): VoypApplication {
        return this.application
    }

    /**
     * Leaves conversationId and the listener unchanged.
     */
    final override fun clear() {
        this.history.clear()
        this.pendingCallId = null
        this.pendingFunctionCall = null
        this.systemPrompt = null
    }

    /**
     * Only renews the id; history and the pending call are kept.
     */
    final override fun reset() {
        conversationId = UUID.randomUUID().toString()
    }

    final override fun isCopilotEnabled(): Boolean {
        return pendingFunctionCall != null
    }

    /**
     * While active, the pending call is kept so that a later onFunctionResult still
     * applies.
     */
    final override fun setActive(active: Boolean) {
        if (!active) {
            pendingFunctionCall = null
            pendingCallId = null
        }
    }

    final override fun getQuestionDescription(): String {
        return ConversationTools.questionDescription(this)
    }

    /**
     * A matching entry gets the new text appended after a space, and the combined text is
     * returned. With no match, the message is appended under the given id and its text is
     * returned.
     */
    final override fun addMessage(id: String, message: LlmMessage): String {
        val merged = Ref.ObjectRef<String?>()
        history.replaceAll(MessageAppender(id, merged, message))
        if (merged.element != null) {
            return merged.element!!
        }
        else {
            history.add(HistoryEntry(id, message))
            return message.text
        }
    }

    final override fun getToolDescription(): String {
        return ConversationTools.toolDescription(this)
    }

    final override fun getToolName(): String {
        return ConversationTools.toolName()
    }

    open fun getService(): OpenAiChatService {
        return application.openAiChatService
    }

    /** Speaks a whole reply: one chunk per character, then the final result. */
    fun streamText(text: String) {
        TextChunkStreamer(text, this).run()
    }

    fun errorReport(error: Throwable) {
        MainScope().launch(block = ReportErrorLambda(this, error, null) as suspend CoroutineScope.() -> Unit)
    }

    /**
     * Read on every sendRequest, so a remote change takes effect on the next request.
     */
    open val isStreamingEnabled: Boolean
        get() = getRemoteBoolean("openai_streaming")
}
