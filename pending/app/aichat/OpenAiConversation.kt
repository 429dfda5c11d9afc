package app.aichat

import android.util.Log
import android.widget.Toast
import app.garvarex.VoypApplication
import app.garvarex.client.ConversationState
import app.garvarex.data.LlmMessage
import app.garvarex.data.LlmMessageType
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.util.countryCode
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getRemoteBoolean
import app.garvarex.util.getRemoteString
import app.garvarex.util.getStringPref
import app.garvarex.util.isLlmRemoteEnabled
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.parseIsoToEpochMillis
import conversation.Conversation
import conversation.HistoryEntry
import functions.addCalendarEventFunction
import functions.checkFreeSlotFunction
import functions.conversationKey
import functions.copilotFunction
import functions.hangupFunction
import functions.openingText
import functions.pressKeyFunction
import functions.promptTextOf
import functions.transcriptOf
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.Tool
import com.aallam.openai.api.chat.chatCompletionRequest
import com.aallam.openai.api.model.ModelId
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps one call's chat state. Each finished tool call goes into history as a FUNCTION entry
 * followed by a FUNCTION_RESPONSE entry, and then getResponse asks the model for the next turn.
 */
open class OpenAiConversation(private val application: VoypApplication) : Conversation {

    private var listener: ConversationState? = null
    private var conversationId: String = UUID.randomUUID().toString()
    private val history = ArrayList<HistoryEntry>()
    private var pendingFunctionCall: FunctionCallRequest? = null
    private var pendingCallId: String? = null
    private var systemPrompt: String? = null

    /**
     * Does nothing when no call is pending. The pending fields are cleared before getResponse, so
     * a tool call in the next reply can set them again.
     */
    final override fun submitFunctionResult(result: String) {
        val functionCall = pendingFunctionCall
        if (functionCall != null) {
            // Add the function call and its result to the history
            val id1 = UUID.randomUUID().toString()
            // The non-streaming path passes a null call id, so its entries get an empty id here.
            val msg1 = LlmMessage(pendingCallId ?: "", LlmMessageType.FUNCTION, functionCall.name, functionCall)
            val history1 = HistoryEntry(id1, msg1)

            val id2 = UUID.randomUUID().toString()
            val msg2 = LlmMessage(result, LlmMessageType.FUNCTION_RESPONSE, functionCall.name, functionCall)
            val history2 = HistoryEntry(id2, msg2)

            history.addAll(listOf(history1, history2))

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
            val isoDate: Long? = parseIsoToEpochMillis(dateText)

            if (isoDate != null) {
                val calendarText = getStringPref(application, "calendar_id", "3")
                // A non-numeric "calendar_id" pref throws NumberFormatException.
                // handleFunctionCall catches and logs it, and the model gets no reply.
                val calendarId = if (calendarText != null) Integer.parseInt(calendarText) else 3
                // Events last one hour: a start of 10:00 gives an end of 11:00 (3,600,000 ms
                // later).
                val eventAdded = application.cacheStore.insertEvent(calendarId, titleText, isoDate, isoDate + 3600000, functionCall.parameters?.get("description"), functionCall.parameters?.get("location"))

                val msg1 = LlmMessage(callId ?: "", LlmMessageType.FUNCTION, functionCall.name, functionCall)
                val history1 = HistoryEntry(UUID.randomUUID().toString(), msg1)

                // The model reads this reply as plain text, for example "{success: true}".
                val msg2 = LlmMessage("{success: $eventAdded}", LlmMessageType.FUNCTION_RESPONSE, functionCall.name, functionCall)
                val history2 = HistoryEntry(UUID.randomUUID().toString(), msg2)

                history.addAll(listOf(history1, history2))

                getResponse()
            }
        }
    }

    private fun checkFreeSlot(functionCall: FunctionCallRequest, callId: String?) {
        val dateText = functionCall.parameters?.get("date")
        if (dateText != null) {
            val isoDate = parseIsoToEpochMillis(dateText)
            if (isoDate != null) {
                val time = isoDate
                Log.i("OpenAIConversation", "Checking free slot for $dateText - " + Date(time))
                // hardcoded duration of 60 mins per slot
                val slotFree = application.cacheStore.isSlotFree(time, time + 60 * 60 * 1000)

                val msg1 = LlmMessage(callId ?: "", LlmMessageType.FUNCTION, functionCall.name, functionCall)
                val history1 = HistoryEntry(UUID.randomUUID().toString(), msg1)

                val msg2 = LlmMessage("{free: $slotFree}", LlmMessageType.FUNCTION_RESPONSE, functionCall.name, functionCall)
                val history2 = HistoryEntry(UUID.randomUUID().toString(), msg2)

                history.addAll(listOf(history1, history2))

                getResponse()
            }
        }
    }

    /**
     * Key presses are always offered as a tool. The calendar tools need both the remote "calendar"
     * flag and the local pref. Copilot needs only the pref, and hangup needs only the remote flag.
     */
    private fun sendRequest(messages: List<LlmMessage>) {
        var functions: ArrayList<FunctionCall>? = ArrayList()
        functions!!.add(pressKeyFunction())
        val countryCode = countryCode
        val calendarRemote = FirebaseRemoteConfig.getInstance().getBoolean("calendar")
        if (calendarRemote && getBooleanPref(application, "calendar", false)) {
            functions.add(addCalendarEventFunction(this))
            functions.add(checkFreeSlotFunction(this))
        }
        if (getBooleanPref(application, "copilot", false)) {
            functions.add(copilotFunction(this))
        }
        if (FirebaseRemoteConfig.getInstance().getBoolean("hangup")) {
            functions.add(hangupFunction())
        }

        Log.i("OpenAIConversation", "OpenAI Call reply started")

        if (!isStreamingEnabled) {
            // Each non-streaming request gets a fresh conversationId.
            conversationId = UUID.randomUUID().toString()
            val service = getService()
            // Functions are only offered once the conversation has more than the opening messages
            val tools = if (messages.size > 2) functions else null
            // A text result takes priority over a function call. If there is neither, the listener
            // receives the literal "ERROR".
            val onReply: (String?, FunctionCallRequest?, Throwable?) -> Unit = { result, functionCallRequest, error ->
                if (result != null) {
                    Log.i("OpenAIConversation", "OPENAI Call reply: " + result.length + " " + result)
                    listener?.onReply(result, functionCallRequest)
                } else if (functionCallRequest != null) {
                    Log.i("OpenAIConversation", "OPENAI Call function call: " + functionCallRequest.name)
                    val call = functionCallRequest
                    listener?.onReply(null, functionCallRequest)
                    // The listener is told about the call first. The call itself runs on the main
                    // dispatcher after 100 ms.
                    MainScope().launch {
                        delay(100)
                        handleFunctionCall(call, null)
                    }
                    Log.i("OpenAIConversation", "OPENAI Call submit function call: " + functionCallRequest.name)
                } else {
                    Log.w("OpenAIConversation", "OPENAI Call reply: " + error)
                    listener?.onReply("ERROR", null)
                }
            }
            if (messages.isEmpty()) {
                onReply(null, null, null)
            } else {
                val serviceApplication = service.application
                if (isLlmRemoteEnabled(serviceApplication)) {
                    serviceApplication.voypClient.requestLlm("chatgpt", messages, tools) { result: String?, functionCallRequest: FunctionCallRequest? ->
                        onReply(result, functionCallRequest, null)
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
                    val apiKey = getRemoteString(service.apiKeyName())
                    // With no API key or no messages, job stays null, onCompletion never runs, and
                    // the listener gets no reply.
                    if (!apiKey.isNullOrEmpty()) {
                        val organization = getRemoteString("openai_organization")
                        if (chatMessages.isNotEmpty()) {
                            val maxTokenLimit = FirebaseRemoteConfig.getInstance().getLong("max_tokens")
                            val frequencyPenaltyValue = FirebaseRemoteConfig.getInstance().getDouble("frequency_penalty")
                            // Any tool in the request forces the advanced model. The basic model
                            // is used only when the setting is off and no tools are offered.
                            val modelName = if (!serviceApplication.settings.useAdvancedModel && chatTools.isNullOrEmpty()) {
                                service.basicModel()
                            } else {
                                service.advancedModel()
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
                            OpenAiChatService.logTools(chatTools)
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
        // A non-null delta is one streamed chunk. Any other call is the finish event, carrying a
        // result, a function call or an error.
        val onStreamEvent: (String?, String?, FunctionCallRequest?, String?, Throwable?) -> Unit = { delta, result, functionCallRequest, callId, error ->
            if (delta != null) {
                Log.d("OpenAIConversation", "onResult " + newText.length)
                newText.append(delta)
            } else {
                Log.d("OpenAIConversation", "onFinish " + newText.length)
                if (result != null) {
                    Log.i("OpenAIConversation", "OPENAI Call reply: " + result.length + " " + result)
                    listener?.onReply(result, functionCallRequest)
                } else if (functionCallRequest != null) {
                    Log.i("OpenAIConversation", "OPENAI Call function call: " + functionCallRequest.name)
                    val call = functionCallRequest
                    listener?.onReply(null, functionCallRequest)
                    MainScope().launch {
                        delay(100)
                        handleFunctionCall(call, callId)
                    }
                    Log.i("OpenAIConversation", "OPENAI Call submit function call: " + functionCallRequest.name)
                } else {
                    Log.w("OpenAIConversation", "OPENAI Call reply: " + error)
                    listener?.onReply("ERROR", null)
                }
            }
        }
        if (messages.isEmpty()) {
            onStreamEvent(null, null, null, null, null)
        } else {
            val serviceApplication = service.application
            if (isLlmRemoteEnabled(serviceApplication)) {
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
                    val sendRemote: (String) -> Unit = { token ->
                        client.streamLlm(token, body, onStreamEvent)
                    }
                    // With no signed-in user, a failed token task or a null token, nothing is sent
                    // and onStreamEvent never fires. getIdToken(false) reuses the cached token
                    // unless it has expired.
                    val currentUser = FirebaseAuth.getInstance().currentUser
                    if (currentUser != null) {
                        currentUser.getIdToken(false)?.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                val token = task.result?.token
                                if (token != null) {
                                    sendRemote(token)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    val clientApplication = client.application
                    clientApplication.logError(e)
                    Toast.makeText(clientApplication, 2131952313, Toast.LENGTH_LONG).show()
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
                fetchRemoteConfig(serviceApplication, service.apiKeyName()) { apiKey: String? ->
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
            val language = getStringPref(application, "language", "en-US")
            getService().requestCompletion(conversationKey(), language ?: "en-US") { prompt: String ->
                val userMsg = LlmMessage(prompt, LlmMessageType.USER)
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
    private fun handleFunctionCall(fc: FunctionCallRequest, callId: String?) {
        Log.i("OpenAIConversation", "OPENAI function " + fc.name + " " + fc.parameters)
        try {
            if (fc.name == copilotFunction(this).name && fc.parameters?.get("question") != null) {
                application.logEvent("function_copilot", null)
                val question = fc.parameters?.get("question")
                if (!question.isNullOrBlank()) {
                    // Stays pending until submitFunctionResult runs. If askCopilot returns null,
                    // the call stays pending and no new request is made.
                    pendingFunctionCall = fc
                    pendingCallId = callId

                    MainScope().launch {
                        val answer = askCopilot(application, question)
                        if (answer != null) {
                            submitFunctionResult(answer)
                        }
                    }
                }
            }

            // A key press adds nothing to history and starts no new request.
            if (fc.name == pressKeyFunction().name) {
                val key = fc.parameters?.get("key")
                if (key != null) {
                    try {
                        application.logEvent("function_press_key", null)
                        application.pushService.pressKey(key)
                    } catch (e: Exception) {
                        application.logError(e)
                    }
                }
                return
            }

            if (fc.name == hangupFunction().name) {
                application.logEvent("function_hangup", null)
                // The farewell goes to the listener one character at a time, followed by
                // onReplyEnd. The hang-up happens whether or not a message was given.
                if (fc.parameters?.get("message") != null) {
                    // Send the farewell message one character at a time before hanging up
                    for (c in fc.parameters?.get("message")?.toCharArray() ?: charArrayOf()) {
                        listener?.onReply("" + c, null)
                    }
                    listener?.onReplyEnd()
                }
                application.pushService.hangUp()
                return
            }

            if (fc.name == checkFreeSlotFunction(this).name) {
                // Calls with null or empty parameters are ignored.
                if (fc.parameters != null && fc.parameters!!.isNotEmpty()) {
                    application.logEvent("function_free_slot", null)
                    checkFreeSlot(fc, callId)
                }
                return
            }

            if (fc.name == addCalendarEventFunction(this).name) {
                if (fc.parameters != null && fc.parameters!!.isNotEmpty()) {
                    application.logEvent("function_add_to_calendar", null)
                    addCalendarEvent(fc, callId)
                }
                return
            }

        } catch (e: Exception) {
            Log.w("OpenAIConversation", "Error handling function " + fc.name + " " + fc.parameters, e)
            application.logError(e)
        }
    }

    final override fun setSystemPrompt(systemPrompt: String?) {
        this.systemPrompt = systemPrompt
    }

    final override fun setListener(listener: ConversationState) {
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

    final override fun hasPendingCall(): Boolean {
        return pendingFunctionCall != null
    }

    /**
     * During narration the pending call is kept so that a later submitFunctionResult still
     * applies.
     */
    final override fun resetPendingCall(narration: Boolean) {
        if (!narration) {
            pendingFunctionCall = null
            pendingCallId = null
        }
    }

    final override fun buildTranscript(): String {
        return transcriptOf(this)
    }

    /**
     * A matching entry is replaced under a fresh id, and that new id is returned. If several
     * entries share the id, each gets its own new id and the last one is returned. With no match,
     * the message is appended under the given id and its text, not the id, is returned.
     */
    final override fun upsertMessage(id: String, message: LlmMessage): String {
        var newId: String? = null
        history.replaceAll(
            { entry ->
                if (entry.id == id) {
                    val replacementId = UUID.randomUUID().toString()
                    newId = replacementId
                    HistoryEntry(replacementId, message)
                } else {
                    entry
                }
            }
        )
        if (newId != null) {
            return newId!!
        }
        else {
            history.add(HistoryEntry(id, message))
            return message.text
        }
    }

    final override fun getPromptText(): String {
        return promptTextOf(this)
    }

    final override fun getOpeningText(): String {
        return openingText()
    }

    open fun getService(): OpenAiChatService {
        return application.getNetworkClient()
    }

    /**
     * Read on every sendRequest, so a remote change takes effect on the next request.
     */
    open val isStreamingEnabled: Boolean
        get() = getRemoteBoolean("openai_streaming")
}
