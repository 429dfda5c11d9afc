/*
 * Dispatches one callback signature to three behaviours by kind, and each branch hands its real
 * work to a new MainScope launch, so that work runs on the main thread after invoke has already
 * returned Unit. Kind 0 logs, then runs receiver as a no-argument function; kind 1 routes a Claude
 * function-call result; any other kind forwards a chat delta with its error.
 */
package app.garvarex.client

import android.util.Log
import app.claude.ClaudeConversation
import app.garvarex.data.model.FunctionCallRequest
import com.aallam.openai.api.chat.ChatDelta
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Shared body of several three-argument callbacks; [kind] selects
 * which one runs and [receiver] is the object it works on.
 */
@Suppress("UNCHECKED_CAST")
class ApiCallbackLambda(
    private val receiver: Any,
    private val kind: Int,
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(
        first: Any?,
        second: Any?,
        third: Any?,
    ): Any {
        return when (kind) {
            0 -> {
                Log.i("VoypClient", "delete term done")
                MainScope().launch {
                    (receiver as () -> Any?).invoke()
                }
                Unit
            }
            1 -> {
                val text = first as String?
                val request = second as FunctionCallRequest?
                val error = third as Throwable?
                val conversation = receiver as ClaudeConversation
                // An error is reported instead of the function call. With no error, the function
                // call is handled only while the phone call is connected; otherwise the result is
                // dropped.
                if (error != null) {
                    MainScope().launch {
                        conversation.onError(error)
                    }
                } else if (conversation.application.callManager.isCallConnected()) {
                    MainScope().launch {
                        conversation.handleFunctionCall(request, text)
                    }
                }
                Unit
            }
            else -> {
                val delta = first as ChatDelta?
                val error = second as Throwable?
                MainScope().launch {
                    (receiver as (ChatDelta?, Throwable?) -> Any?).invoke(delta, error)
                }
                Unit
            }
        }
    }
}
