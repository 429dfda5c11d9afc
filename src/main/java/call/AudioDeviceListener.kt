package call

/**
 * Receives what the call's audio device captures and plays. Calls arrive on the device's audio
 * threads.
 */
interface AudioDeviceListener {
    /** One full buffer of microphone audio that was sent into the call. */
    fun onSayAudioReady(data: ByteArray?)

    /** One full buffer of the far end's audio that was played. */
    fun onAudioReceived(data: ByteArray?)

    /**
     * The device went silent (true: the spoken file ended or was stopped) or started speaking a
     * file (false).
     */
    fun onMuteChanged(mute: Boolean)
}
