package o

/**
 * Handle on a running reply: cancel stops the stream that feeds the listener.
 */
fun interface Cancellable {
    fun cancel()
}
