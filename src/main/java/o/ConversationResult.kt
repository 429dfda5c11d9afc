package o

/**
 * Handle on a running reply: cancel stops the stream that feeds the listener.
 */
fun interface ConversationResult {
    fun cancel()
}

typealias Cancellable = ConversationResult
