/*
 * Adapts a completion callback so that the result is delivered inside a coroutine launched on
 * MainScope.
 */
package app.claude

import app.aichat.ReportFunctionCallErrorLambda
import app.garvarex.data.model.FunctionCallRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.garvarex.speech.FunctionCallContinuation

class RequestErrorHandler(
    val callback: (String?, FunctionCallRequest?, Throwable?) -> Unit,
    val kind: Int,
) : (String?, FunctionCallRequest?, Throwable?) -> Unit {
    override fun invoke(
        text: String?,
        request: FunctionCallRequest?,
        error: Throwable?,
    ) {
        // kind selects the wrapper: 0 uses LogFunctionCallErrorLambda, 1 uses
        // ReportFunctionCallErrorLambda, and any other value uses FunctionCallContinuation. Each
        // is given the callback plus the text, request and error unchanged.
        when (kind) {
            0 -> MainScope().launch(
                block = LogFunctionCallErrorLambda(callback, text, request, error)
            )
            1 -> MainScope().launch(
                block = ReportFunctionCallErrorLambda(callback, text, request, error, null) as suspend CoroutineScope.() -> Unit
            )
            else -> MainScope().launch(
                block = FunctionCallContinuation(callback, text, request, error, null) as suspend CoroutineScope.() -> Unit
            )
        }
    }
}
