package app.garvarex.client

/**
 * One sentence to say on the call. position keeps the order the sentences were asked for in;
 * audio is set once the voice has synthesized it.
 */
class PendingSayRequest(val position: Int, val text: CharSequence, val messageId: String?) {
    @Volatile
    var audio: ByteArray? = null
}
