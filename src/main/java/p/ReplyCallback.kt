package p

import a.ConversationTools
import app.garvarex.data.model.FunctionCallRequest
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import o.Conversation
import o.ConversationResult
import app.aichat.AppendStreamChunkLambda
import app.aichat.OpenAiConversation
import app.aichat.ReportFailureLambda
import app.garvarex.speech.GeminiConversation
import app.garvarex.speech.handleGeminiResponse
import app.garvarex.speech.reportError
import kotlinx.coroutines.CoroutineScope

/**
 * kind picks the owner type: 0 is MistralConversation, 1 is OpenAiConversation, and anything else
 * is GeminiConversation. extra must be a StringBuilder for 0 and 1 and a String otherwise, or the
 * cast throws.
 */
class ReplyCallback(
    private val owner: Conversation,
    private val extra: Any,
    private val kind: Int
) : (String?, String?, FunctionCallRequest?, Throwable?, ConversationResult?) -> Unit {

    override fun invoke(
        reply: String?,
        fullText: String?,
        request: FunctionCallRequest?,
        error: Throwable?,
        canceller: ConversationResult?
    ) {
        when (kind) {
            0 -> {
                val conversation = owner as MistralConversation
                // An error is reported and ends this chunk. Nothing else in the callback runs.
                if (error != null) {
                    MainScope().launch {
                        reportMistralError(conversation, error)
                    }
                    return
                }
                // Once the call is no longer connected, the stream is cancelled and the chunk is dropped.
                if (!conversation.application.callManager.isCallConnected()) {
                    canceller?.cancel()
                    return
                }
                val replyText = extra as StringBuilder
                MainScope().launch {
                    val functionName = request?.name
                    // Only a call to the app's own tool carries a question. It stays pending until
                    // onFunctionResult sends the answer back.
                    val question = if (functionName == ConversationTools.toolName()) {
                        request?.parameters?.get("question")
                    } else null
                    question?.let {
                        conversation.pendingQuestion = it
                        conversation.listener?.startCopilot(it, null)
                    }
                    // A null reply marks the end of the stream.
                    if (reply == null) {
                        conversation.listener?.onFinalResult()
                    } else {
                        val text = StringBuilder()
                        // replyText lives for the whole request. Once it starts with '{', every later
                        // chunk is dropped too, and the rest of this chunk is never added to replyText.
                        for (i in reply.indices) {
                            text.append(reply[i])
                            // A reply starting with '{' is a function call, not speech
                            val char = replyText.append(reply[i]).firstOrNull()
                            if (char == '{') return@launch
                        }
                        conversation.listener?.onSpeechChunk(text.toString(), canceller)
                    }
                }
            }
            1 -> {
                val conversation = owner as OpenAiConversation
                if (error != null) {
                    MainScope().launch(block = ReportFailureLambda(conversation, error, null) as suspend CoroutineScope.() -> Unit)
                    return
                }
                if (!conversation.application.callManager.isCallConnected()) {
                    canceller?.cancel()
                    return
                }
                // The function call sees only the text gathered before this chunk is appended.
                request?.let { conversation.handleFunctionCall(it, (extra as StringBuilder).toString()) }
                MainScope().launch(block = AppendStreamChunkLambda(reply, conversation, extra as StringBuilder, canceller, null) as suspend CoroutineScope.() -> Unit)
            }
            else -> {
                val conversation = owner as GeminiConversation
                if (error != null) {
                    MainScope().launch {
                        reportError(conversation, error)
                    }
                    return
                }
                if (!conversation.app.callManager.isCallConnected()) {
                    canceller?.cancel()
                    return
                }
                // extra is the request id captured when the request began. Replies to a request
                // that has since been replaced are ignored.
                if (extra as String == conversation.requestId) {
                    // Each chunk gets a fresh builder, so nothing carries over between Gemini
                    // chunks.
                    val builder = StringBuilder()
                    MainScope().launch {
                        handleGeminiResponse(request, reply, builder, conversation, canceller)
                    }
                }
            }
        }
    }
}
