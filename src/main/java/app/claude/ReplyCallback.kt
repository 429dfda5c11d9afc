package app.claude

/**
 * Hands the server's answer (text, function call request, error) to the conversation's reply
 * handler. Every kind forwards alike.
 */
class ReplyCallback(
    private val onReply: (Any?, Any?, Any?) -> Any,
    private val kind: Int,
) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(text: Any?, request: Any?, error: Any?) {
        onReply(text, request, error)
    }
}
