package app.garvarex.speech

/**
 * Streaming recognition of the call's audio. The listener gets (text, utteranceId, isFinal).
 */
interface SpeechToText {
    fun startRecognition(language: String, listener: (String, String, Boolean) -> Unit)

    fun stopRecognition()

    fun sendAudio(audio: ByteArray)
}
