package app.claude

import android.util.Log
import app.garvarex.VoypApplication
import a.ConversationTools
import a.ConversationTools.calendarCreateFunctionCall as createEventTool
import a.ConversationTools.calendarReadFunctionCall as freeSlotTool
import a.ConversationTools.copilotFunctionCall as copilotTool
import a.ConversationTools.defaultEnglishText as greetingPrompt
import a.ConversationTools.defaultFunctionCall as baseTool
import a.ConversationTools.hangupFunctionCall as hangupTool
import app.garvarex.callbacks.CallbackDispatcher2
import app.garvarex.callbacks.LambdaDispatcher
import app.garvarex.client.ApiCallbackLambda
import app.garvarex.client.ConversationHandler
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getStringPref
import app.garvarex.util.isLlmRemoteEnabled
import o.Conversation
import o.HistoryEntry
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
	override fun addMessage(id: String, message: LlmMessage): String {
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

	override fun clear() {
		history.clear()
		setSystemPrompt(null)
		// The pending tool request is dropped with the history, so a late onFunctionResult only
		// triggers getResponse.
		pendingRequest = null
		setSystemPrompt(null)
	}

	override fun getQuestionDescription(): String {
		return ConversationTools.questionDescription(this)
	}

	override fun getToolName(): String {
		return ConversationTools.toolName()
	}

	override fun getToolDescription(): String {
		return ConversationTools.toolDescription(this)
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
						"$s\nOnly use the tool function \"$copilot\" if you need to request ${application.currentUser?.name ?: ""} more details",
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

	override fun setActive(value: Boolean) {
        busy = value
	}

	override fun isCopilotEnabled(): Boolean {
		return busy
	}

    /** Runs a reply's tool call, then speaks its text. */
    suspend fun handleFunctionCall(request: FunctionCallRequest?, text: String?) {
        FunctionCallHandler(request, this, text).run()
    }

    fun onError(error: Throwable) {
        listener?.onError(error)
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
			application.claudeService.translateEnglishText(greetingPrompt(), (application.getStringPref("language", "en-US")?:"en-US")) { LambdaDispatcher(20, toSend, this).invoke(it) }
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
		val useCalendar = FirebaseRemoteConfig.getInstance().getBoolean("calendar") && application.getBooleanPref("calendar", false) == true
		if (useCalendar) {
			functions.add(createEventTool(this))
			functions.add(freeSlotTool(this))
		}
		if (FirebaseRemoteConfig.getInstance().getBoolean("hangup")) {
			functions.add(hangupTool())
		}
		// Copilot is offered only after more than two history entries and with its pref on.
		if (history.size > 2 && application.getBooleanPref("copilot",false)==true) {
			functions.add(copilotTool(this))
		}
		val service = application.claudeService
		val onReply = ApiCallbackLambda(this, 1)
		val serviceApplication = service.application
		// Without the remote LLM the key is fetched first and the request sent afterwards; with it
		// the app's server answers.
		if (!serviceApplication.isLlmRemoteEnabled()) {
			serviceApplication.fetchRemoteConfig("claude_key", CallbackDispatcher2(functions, service, msgs, onReply, 3))
		} else {
			serviceApplication.voypClient.sendLlmRequest("claude", msgs, functions, ReplyCallback(onReply, 0))
		}
	}
}
