package app.claude

import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.callbacks.DeferredRequest
import app.garvarex.callbacks.LambdaDispatcher
import app.garvarex.conversation.Conversation
import app.garvarex.conversation.HistoryEntry
import app.garvarex.client.ApiCallbackLambda
import app.garvarex.client.ConversationHandler
import app.garvarex.core.VoypClient
import app.garvarex.data.LlmMessage
import app.garvarex.data.LlmMessageType
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.tools.baseTool
import app.garvarex.tools.copilotTool
import app.garvarex.tools.createEventTool
import app.garvarex.tools.freeSlotTool
import app.garvarex.tools.greetingPrompt
import app.garvarex.tools.hangupTool
import app.garvarex.tools.modelName
import app.garvarex.tools.promptName
import app.garvarex.tools.sessionName
import app.garvarex.util.fetchApiKey
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getStringPref
import app.garvarex.util.hasApiKey
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.UUID

class ClaudeConversation(internal val application: VoypApplication) : Conversation {
    internal var pendingRequest: FunctionCallRequest? = null
	internal var listener: ConversationHandler? = null
    private var busy = false
    private val history = ArrayList<HistoryEntry>()
	/**
	 * A known id gets the new text appended after a space and returns the combined text. An
	 * unknown id is appended as a new entry.
	 */
	override fun upsertMessage(id: String, message: LlmMessage): String {
		val existing = history.firstOrNull {
			x -> x.id == id
		}
		if (existing != null) {
			val m = existing.message as LlmMessage
			m.text += " " + message.text
			return m.text
		}
		history.add(HistoryEntry(id, message))
		return message.text
	}

	override fun clearHistory() {
		history.clear()
		setSystemPrompt(null)
		// The pending tool request is dropped with the history, so a late onFunctionResult only
		// triggers getResponse.
		pendingRequest = null
		setSystemPrompt(null)
	}

	override fun getSessionName(): String {
		return sessionName(this)
	}

	override fun getModelName(): String {
		return modelName()
	}

	override fun getPromptName(): String {
		return promptName(this)
	}

	override fun setSystemPrompt(s: String?) {
		// At most one system entry is kept, always at index 0.
		history.removeAll(SystemMessageFilter.SYSTEM_FILTER)
		if (s != null) {
			val copilot = copilotTool(this).name
			history.add(
				0,
				HistoryEntry(
					UUID.randomUUID().toString(),
					LlmMessage(
						"$s\nOnly use the tool function \"$copilot\" if you need to request ${application.user?.name ?: ""} more details",
						LlmMessageType.SYSTEM
					)
				)
			)
		}
	}

	override fun getApplication(): VoypApplication {
		return application
	}

    override fun onFunctionResult(s: String) {
        // The result is attached only while a request is pending, and getResponse runs either way.
        // pendingRequest is not cleared here.
        if (pendingRequest != null) {
            addFunctionResult(pendingRequest!!, s)
        }
        getResponse()
    }

	override fun setListener(h: ConversationHandler?) {
        this.listener  = h
	}

	override fun reset() {
	}

	override fun setBusy(value: Boolean) {
        busy = value
	}

	override fun isBusy(): Boolean {
		return busy
	}

    fun addFunctionResult(request: FunctionCallRequest, s: String) {
        // The call entry takes pendingRequest's id when set, otherwise a random one. The response
        // is added right after it so the pair stays adjacent.
        history.add(HistoryEntry(pendingRequest?.id?: UUID.randomUUID().toString(), LlmMessage("", LlmMessageType.FUNCTION, request.name, request)))
        history.add(HistoryEntry(UUID.randomUUID().toString(), LlmMessage(s,LlmMessageType.FUNCTION_RESPONSE,request.name,request)))
    }

    override fun getResponse() {
		Log.i("ClaudeConversation", "Claude conversation reply started")
		val toSend = ArrayList<LlmMessage>()
		toSend.addAll(history.map {

			x -> x.message as LlmMessage
		})
		// With a single entry, such as only the system prompt, a greeting is requested instead of
		// a reply. Language defaults to en-US.
		if (toSend.size == 1) {
			application.claudeService.ask(greetingPrompt(), (getStringPref(application, "language", "en-US")?:"en-US"), LambdaDispatcher(20, toSend, this))
		} else {
			requestReply(toSend)
		}
	}

	fun requestReply(msgs: MutableList<LlmMessage>) {
		// If the first user or assistant message is from the assistant, a user message goes in at
		// index 0, ahead of any system message, so the first turn is from the user.
		if (msgs.firstOrNull { it.type == LlmMessageType.USER || it.type == LlmMessageType.ASSISTANT } != null &&
			!(msgs.firstOrNull {
				it.type == LlmMessageType.USER || it.type == LlmMessageType.ASSISTANT
			}?.type == LlmMessageType.USER)
		) {
			msgs.add(0, LlmMessage("Conversation starts now", LlmMessageType.USER))
		}
		val functions = ArrayList<FunctionCall>()
		functions.add(baseTool())
		// Calendar tools need both the remote config flag and the local pref.
		val useCalendar = FirebaseRemoteConfig.getInstance().getBoolean("calendar") && getBooleanPref(application, "calendar", false) == true
		if (useCalendar) {
			functions.add(createEventTool(this))
			functions.add(freeSlotTool(this))
		}
		if (FirebaseRemoteConfig.getInstance().getBoolean("hangup")) {
			functions.add(hangupTool())
		}
		// Copilot is offered only after more than two history entries and with its pref on.
		if (history.size > 2 && getBooleanPref(application, "copilot",false)==true) {
			functions.add(copilotTool(this))
		}
		val service = application.claudeService
		val onReply = ApiCallbackLambda(this, 1)
		val serviceApplication = service.application
		// The key is fetched first when it is not available yet; the request is sent afterwards.
		if (!hasApiKey(serviceApplication)) {
			fetchApiKey(serviceApplication, "claude_key", DeferredRequest(functions, service, msgs, onReply, 3))
		} else {
			VoypClient.chat(serviceApplication.apiService, "claude", msgs, functions, ReplyCallback(onReply, 0))
		}
	}
}
