package app.garvarex.client

import android.util.Log
import app.aichat.OpenAiConversation
import app.aichat.OpenAiMappers
import app.garvarex.speech.GeminiConversation
import o.Conversation
import o.ConversationResult
import app.garvarex.data.model.FunctionCallRequest
import com.aallam.openai.api.chat.ChatDelta
import com.github.kittinunf.result.Result
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// type 0: HTTP result, 1: OpenAI response, 2: OpenAI stream delta, else: Gemini response
class CallbackDispatcher private constructor(val type: Int,
                         val payload: Any?,
                         val state: Any?): (Any?, Any?, Any?) -> Unit {

    /**
     * Conversation callbacks keep the request id in payload and the conversation in state, so a
     * reply can be matched to the request it answers.
     */
    constructor(requestId: String, conversation: Conversation, type: Int) : this(type, requestId, conversation)

    /**
     * Function callbacks keep the callback in state. For type 2 the payload must be the
     * StringBuilder conversation collects the streamed text.
     */
    constructor(callback: Function<*>, payload: Any?, type: Int) : this(type, payload, callback)

    override fun invoke(request: Any?, response: Any?, result: Any?) {
        when(type) {
            0 -> {
                val resultObject = result as Result<*, *>

                // The callback runs on the main scope, not on the thread conversation delivered the HTTP
                // result.
                MainScope().launch {
                    @Suppress("UNCHECKED_CAST")
                    val onResult = state as (Result<*, *>) -> Unit
                    onResult.invoke(resultObject)
                }
            }
            1 -> {
                val requestId = payload as String
                val text = request as String?
                val functionCall = response as FunctionCallRequest?
                val ex = result as Throwable?
                val conversation = state as OpenAiConversation

                // A reply whose id differs from the conversation's current id belongs to an
                // earlier request. It is dropped before any error or text is looked at.
                if (requestId != conversation.conversationId) {
                    Log.w("OpenAIConversation", "Aborting, request id is not the same ${requestId} != ${conversation.conversationId}")

                    return
                }
                if (ex != null) {
                    MainScope().launch {
                        conversation.errorReport(ex)
                    }

                    return
                }

                // Function calls and text are ignored once the call is no longer connected.
                if (conversation.application.callManager.isCallConnected()) {
                    // A function call is handled first, and a reply carrying both still goes on to
                    // stream its text.
                    if (functionCall != null) {
                        conversation.handleFunctionCall(functionCall, text)
                    }

                    if (text == null || text.isBlank()) {
                        return
                    }

                    MainScope().launch {
                        conversation.streamText(text)
                    }
                }
            }
            2 -> {
                val delta = request as ChatDelta?
                val ex = response as Throwable?
                val result = result as ConversationResult?
                @Suppress("UNCHECKED_CAST")
                val callback = state as (String?, String?, FunctionCallRequest?, Throwable?, ConversationResult?) -> Any?

                if (ex != null) {
                    // The error is reported, but processing goes on, so a delta in the same call
                    // is still passed on.
                    callback.invoke(null, null, null, ex, result)
                }

                val combinedResult = payload as StringBuilder
                var handled = false
                delta?.let {
                    it.content?.let { content ->
                        if (!content.isBlank()) {
                            combinedResult.append(delta.content)
                        }
                    }

                    // Each tool call is reported on its own, with the delta's content, and its id
                    // is copied onto the mapped request.
                    if (it.toolCalls != null && !it.toolCalls.isNullOrEmpty()) {
                        it.toolCalls?.let { toolCalls ->
                            for (call in toolCalls) {
                                callback(it.content, null, call.function?.let { function ->
                                    OpenAiMappers.toFunctionCallRequest(function)
                                }?.also { request -> request.id = call.id?.id }, null, result)
                            }
                            handled = true
                        }
                    } else {
                        callback(it.content, null, null, null, result)
                        handled = true
                    }
                }

                // Only a null delta gets here. The second argument is then the text built so far:
                // deltas "Hel" and "lo" give "Hello". Blank deltas are not appended.
                if (!handled) {
                    val txt = combinedResult.toString()
                    callback(null, txt, null, null, result)
                }
            }
            else -> {
                val requestId = payload as String
                val text = request as String?
                val functionCall = response as FunctionCallRequest?
                val ex = result as Throwable?
                val conversation = state as GeminiConversation

                // As with type 1, a reply for another request id is dropped, here without a log
                // line.
                if (requestId != conversation.requestId) {
                    return
                }
                if (ex != null) {
                    MainScope().launch {
                        conversation.errorReport(ex)
                    }

                    return
                }

                if (conversation.app.callManager.isCallConnected()) {
                    MainScope().launch {
                        conversation.streamText(functionCall, text)
                    }
                }
            }
        }
    }
}
