/*
 * Carries out one tool call from a model reply, then streams the reply's text to the listener one
 * character at a time. A copilot question returns early and leaves the request in pendingRequest.
 * Calendar and press-key calls store a result and request the next reply, while hang-up speaks a
 * farewell and ends the call. The listener can call cancel on the shared CancelHandler, which sets
 * the BooleanRef checked after each chunk. Every path ends with onFinalResult.
 */
package app.claude

import android.util.Log
import app.garvarex.data.model.FunctionCallRequest
import a.ConversationTools.calendarCreateFunctionCall
import a.ConversationTools.calendarReadFunctionCall
import a.ConversationTools.copilotFunctionCall
import a.ConversationTools.pressKeyFunctionCall
import a.ConversationTools.hangupFunctionCall
import app.garvarex.util.getStringPref
import app.garvarex.util.parseDateMillis
import java.util.Date
import kotlin.jvm.internal.Ref.BooleanRef

internal class FunctionCallHandler (private val request: FunctionCallRequest?, private val conversation: ClaudeConversation, private val message: String?) {
	suspend fun run() {
		val cancelled = BooleanRef()
		val cancel = CancelHandler(cancelled)
		// Without a "question" parameter, the copilot call falls through and only its message is
		// spoken.
		if (request?.name == copilotFunctionCall(conversation).name) {
			val question = request.parameters?.get("question")
			if (question != null) {
				conversation.pendingRequest  = request
				conversation.listener?.startCopilot(question, null)
				conversation.listener?.onFinalResult()
				return
			}
		}
		val application = conversation.application
		if (request?.name == calendarReadFunctionCall(conversation).name) {
			val date = request.parameters?.get("date")
			if (date != null) {
				val ts = parseDateMillis(date)
				if (ts != null) {
					Log.i("OpenAIConversation", "Checking free slot for $date - ${Date(ts)}")
					// Checks one hour from the parsed time: 60 * 60 * 1000 = 3,600,000 ms, so
					// 10:00 covers 10:00 to 11:00. An unparsable date adds no result.
					val result = "{free: ${application.calendarStore.isSlotFree(ts, ts + 60 * 60 * 1000)}}"
					conversation.addFunctionResult(request, result)
					conversation.getResponse()
				}
			}
		}
		// The free-slot, create-event and press-key branches do not return, so any message is still
		// spoken and onFinalResult fires afterwards.
		if (request?.name == calendarCreateFunctionCall(conversation).name) {
			val date = request.parameters?.get("date")
			if (date != null) {
				val title = request.parameters?.get("title")
				if (title != null) {
					val ts = parseDateMillis(date)
					if (ts != null) {
						Log.i("OpenAIConversation", "Checking free slot for $date - ${Date(ts)}")
						// Falls back to calendar id 3; toInt throws on a non-numeric stored value.
						val calendarId = (application.getStringPref("calendar_id", "3")?:"3").toInt()
						val added = application.calendarStore.insertEvent(calendarId, title, ts, ts + 60 * 60 * 1000,
							request.parameters?.get("description"),
							request.parameters?.get("location"))
						val result = "{success: $added}"
						conversation.addFunctionResult(request, result)
						conversation.getResponse()
					}
				}
			}
		}
		if (request?.name == pressKeyFunctionCall().name) {
			val key = request.parameters?.get("key")
			if (key != null) {
				application.callManager.sendDigits(key)
				conversation.addFunctionResult(request, "{success: true}")
				conversation.getResponse()
			}
		}
		if (request?.name == hangupFunctionCall().name) {
			// The reply text takes precedence over the "message" parameter. With neither, nothing
			// is spoken, but the call still ends.
			val text = message ?: request.parameters?.get("message")
			if (text != null) {
				val chars = text.toCharArray()
				for (c in chars) {
					conversation.listener?.onSpeechChunk(c.toString(), cancel)
					if (cancelled.element) break
				}
			}
			// The farewell is closed as a reply, so it is said before the hang-up.
			conversation.listener?.onFinalResult()
			application.callManager.hangUp()
			return
		}
		if (message != null) {
			val chars = message.toCharArray()
			for (c in chars) {
				conversation.listener?.onSpeechChunk(c.toString(), cancel)
				if (cancelled.element) break
			}
		}
		conversation.listener?.onFinalResult()
	}

}
