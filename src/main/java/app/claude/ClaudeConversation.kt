/*
 * Keeps an ordered history of LLM messages, requests the next reply with it and a set of tool
 * functions, and stores tool calls and their results back into it. getResponse first translates a
 * default text when the history holds exactly one message, and otherwise goes straight to
 * requestReply. pendingRequest carries a copilot question's call from handleFunctionCall to
 * onFunctionResult, so the answer is stored as that call's result.
 */
package app.claude

import android.util.Log
import app.garvarex.VoypApplication
import a.ConversationTools
import a.ConversationTools.calendarCreateFunctionCall
import a.ConversationTools.calendarReadFunctionCall
import a.ConversationTools.copilotFunctionCall
import a.ConversationTools.defaultEnglishText
import a.ConversationTools.pressKeyFunctionCall
import a.ConversationTools.hangupFunctionCall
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
    /**
     * Set when a copilot question is handed to the listener; onFunctionResult records the answer
     * against it, and clear resets it.
     */
    internal var pendingRequest: FunctionCallRequest? = null
	internal var listener: ConversationHandler? = null
    private var copilotActive = false
    private val history = ArrayList<HistoryEntry>()
	/**
	 * Reuses an entry with the same id: text "hi" and then "there" under one id is stored and
	 * returned as "hi there". A new id is appended and its own text returned.
	 */
	override fun addMessage(id: String, message: LlmMessage): String {
		val existing = history.firstOrNull {
			x -> x.id == id
		}
		if (existing != null) {
			existing.message.text += " " + message.text
			return existing.message.text
		}
		history.add(HistoryEntry(id, message))
		return message.text
	}

	override fun clear() {
		history.clear()
		setSystemPrompt(null)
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

	/**
	 * Every SYSTEM entry is removed first, so repeated calls leave at most one system prompt, and
	 * null only removes it. The added sentence names the copilot tool and the current user, whose
	 * name is empty when there is no user.
	 */
	override fun setSystemPrompt(prompt: String?) {
		history.removeAll(SystemMessageFilter.SYSTEM_FILTER)
		if (prompt != null) {
			val copilot = copilotFunctionCall(this).name
			history.add(
				0,
				HistoryEntry(
					UUID.randomUUID().toString(),
					LlmMessage(
						"$prompt\nOnly use the tool function \"$copilot\" if you need to request ${application.currentUser?.name ?: ""} more details",
						LlmMessageType.SYSTEM
					)
				)
			)
		}
	}

	override fun getApplication(): VoypApplication {
		return application
	}

    /**
     * A result is recorded only while pendingRequest is set, but a new reply is requested either
     * way.
     */
    override fun onFunctionResult(result: String) {
        if (pendingRequest != null) {
            addFunctionResult(pendingRequest!!, result)
        }
        getResponse()
    }

	override fun setListener(listener: ConversationHandler?) {
        this.listener  = listener
	}

	override fun reset() {
	}

	override fun setActive(active: Boolean) {
        copilotActive = active
	}

	override fun isCopilotEnabled(): Boolean {
		return copilotActive
	}

    /** Runs a reply's tool call, then speaks its text. */
    suspend fun handleFunctionCall(request: FunctionCallRequest?, text: String?) {
        FunctionCallHandler(request, this, text).run()
    }

    fun onError(error: Throwable) {
        listener?.onError(error)
    }

    /**
     * Adds the call, with empty text, and then its result, both under the request's name. The
     * call's id comes from pendingRequest when it is set, and otherwise from a random UUID.
     */
    fun addFunctionResult(request: FunctionCallRequest, result: String) {
        history.add(HistoryEntry(pendingRequest?.id?: UUID.randomUUID().toString(), LlmMessage("", LlmMessageType.FUNCTION, request.name, request)))
        history.add(HistoryEntry(UUID.randomUUID().toString(), LlmMessage(result,LlmMessageType.FUNCTION_RESPONSE,request.name,request)))
    }

    override fun getResponse() {
		Log.i("ClaudeConversation", "Claude conversation reply started")
		val toSend = ArrayList<LlmMessage>()
		toSend.addAll(history.map {

			x -> x.message
		})
		// With exactly one message, such as only the system prompt, a default English text is
		// translated into the "language" preference (default "en-US"). The result goes to a
		// LambdaDispatcher along with toSend.
		if (toSend.size == 1) {
			application.claudeService.translateEnglishText(defaultEnglishText(), (application.getStringPref("language", "en-US")?:"en-US")) { LambdaDispatcher(20, toSend, this).invoke(it) }
		} else {
			requestReply(toSend)
		}
	}

	fun requestReply(messages: MutableList<LlmMessage>) {
		// If the first USER or ASSISTANT message is an ASSISTANT one, a USER placeholder goes in
		// at index 0, ahead of any system entry. With no such message, nothing is added.
		if (messages.firstOrNull { it.type == LlmMessageType.USER || it.type == LlmMessageType.ASSISTANT } != null &&
			!(messages.firstOrNull {
				it.type == LlmMessageType.USER || it.type == LlmMessageType.ASSISTANT
			}?.type == LlmMessageType.USER)
		) {
			messages.add(0, LlmMessage("Conversation starts now", LlmMessageType.USER))
		}
		// Press-key is always offered. Calendar tools need both the remote "calendar" flag and the
		// local preference, and hang-up needs only the remote flag. Copilot needs more than two
		// history entries plus the "copilot" preference.
		val functions = ArrayList<FunctionCall>()
		functions.add(pressKeyFunctionCall())
		val useCalendar = FirebaseRemoteConfig.getInstance().getBoolean("calendar") && application.getBooleanPref("calendar", false) == true
		if (useCalendar) {
			functions.add(calendarCreateFunctionCall(this))
			functions.add(calendarReadFunctionCall(this))
		}
		if (FirebaseRemoteConfig.getInstance().getBoolean("hangup")) {
			functions.add(hangupFunctionCall())
		}
		if (history.size > 2 && application.getBooleanPref("copilot",false)==true) {
			functions.add(copilotFunctionCall(this))
		}
		val service = application.claudeService
		val onReply = ApiCallbackLambda(this, 1)
		val serviceApplication = service.application
		// Without the remote LLM the key is fetched first and the request sent afterwards; with it
		// the app's server answers.
		if (!serviceApplication.isLlmRemoteEnabled()) {
			serviceApplication.fetchRemoteConfig("claude_key", CallbackDispatcher2(functions, service, messages, onReply, 3))
		} else {
			serviceApplication.voypClient.sendLlmRequest("claude", messages, functions, ReplyCallback(onReply, 0))
		}
	}
}
