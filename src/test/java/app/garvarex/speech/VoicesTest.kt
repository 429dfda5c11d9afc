package app.garvarex.speech

import android.media.MediaCodec
import android.media.MediaExtractor
import app.garvarex.VoypApplication
import app.garvarex.data2.TtsVoice
import app.garvarex.testing.Phone
import app.garvarex.ui.call.CallTesting.makePaid
import app.garvarex.ui.call.CallTesting.remoteConfig
import app.garvarex.ui.call.CallTesting.waitFor
import app.garvarex.util.Mp3ToWavConverter
import com.revenuecat.purchases.Purchases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.Audio
import java.io.ByteArrayOutputStream

/** J15: voices listed by language and texts spoken with the chosen `engine|voice`, as the call session asks. */
@RunWith(RobolectricTestRunner::class)
class VoicesTest {
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication

    @After
    fun unpay() = Purchases.customers.clear()

    /** The voices for language once every engine answered (each answer gives the list so far). */
    private fun voices(manager: TtsVoiceManager, language: String, engines: Set<String>): List<TtsVoice> {
        var voices: List<TtsVoice>? = null
        manager.loadVoicesForLanguage(language) { voices = it }
        waitFor("$language voices") { voices?.map { it.engine }?.containsAll(engines) == true }
        return voices!!
    }

    private fun say(manager: TtsVoiceManager, voice: String): ByteArray? {
        var audio: ByteArray? = null
        var done = false
        manager.speak("Good morning, this is a test", "en-US", voice) { audio = it; done = true }
        waitFor("speech from $voice") { done }
        return audio
    }

    @Test
    fun eachEngineListsItsVoicesAndSpeaks() {
        Phone.signIn()
        remoteConfig("elevenlabs" to true, "openai_tts" to "tts-1")
        makePaid("ann")
        val manager = app.ttsVoiceManager
        // The languages as a start with this paid user signed in loads them.
        manager.languages.clear()
        var languages: List<String>? = null
        manager.loadLanguages { languages = it }
        // Each engine's list is added as it comes: ElevenLabs' (es-ES) last, from its models request.
        waitFor("the languages of every engine") { languages?.contains("es-ES") == true }
        assertTrue(languages.toString(), languages!!.containsAll(listOf("en-US", "fr-FR")))

        // ElevenLabs asked twice at once, as the settings do at start: each list has each voice once.
        waitFor("ElevenLabs' languages") { "en-US" in manager.elevenLabsEngine.languages }
        val lists = ArrayList<List<TtsVoice>>()
        repeat(2) { manager.elevenLabsEngine.loadVoices("en-US") { lists += it } }
        waitFor("ElevenLabs' two lists") { lists.size == 2 }
        lists.forEach { list -> assertEquals(listOf("elevenlabs|voice0", "elevenlabs|voice1"), list.map { it.voiceId }) }
        val voices = voices(manager, "en-US", setOf("google", "aws", "openai"))
        assertTrue(voices.toString(), voices.all { it.language == "en-US" })
        // ElevenLabs' list may arrive after this one was taken, so its voice is named directly.
        val chosen = listOf("google", "aws", "openai").map { engine -> voices.first { it.engine == engine }.voiceId } + "elevenlabs|voice0"
        for (voice in chosen) {
            val audio = say(manager, voice)
            assertTrue("$voice audio: ${audio?.size}", (audio?.size ?: 0) > 1000)
            // OpenAI's voice, read back at the line's rate, says the text.
            if (voice.startsWith("openai|")) assertEquals("good morning, this is a test", Audio.transcript(audio!!, app.callManager.twilioManager.getCaptureSampleRate()))
        }
    }

    @Test
    fun serverListsVoicesAndSpeaks() {
        Phone.signIn()
        remoteConfig("tts_remote" to true)
        val manager = app.ttsVoiceManager
        val voices = voices(manager, "en-US", setOf("google", "openai"))
        assertEquals(setOf("google|en-US-Standard-C", "google|en-US-Standard-B", "openai|alloy"), voices.map { it.voiceId }.toSet())
        val audio = say(manager, "google|en-US-Standard-B")
        assertTrue("server audio: ${audio?.size}", (audio?.size ?: 0) > 1000)
    }

    @Test
    fun decodedMp3IsHandedOnWhenTheLastBufferCarriesAnotherFlagWithEndOfStream() {
        val codec = MediaCodec.createDecoderByType("audio/mpeg")
        var pcm: ByteArray? = null
        val converter = Mp3ToWavConverter(MediaExtractor(), codec, { bytes, _ -> pcm = bytes }, ByteArrayOutputStream(), 1, app)
        val last = MediaCodec.BufferInfo().apply { set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM or MediaCodec.BUFFER_FLAG_KEY_FRAME) }
        converter.onOutputBufferAvailable(codec, 0, last)
        assertTrue(pcm != null)
    }

    @Test
    fun voiceNameSplitAndUnpaidUsersGetGoogle() {
        Phone.signIn()
        remoteConfig("elevenlabs" to true)
        val manager = app.ttsVoiceManager
        assertEquals("en-US-Standard-B", manager.stripLanguagePrefix("google|en-US-Standard-B"))
        assertEquals("Joanna", manager.stripLanguagePrefix("Joanna"))
        fun engineOf(voice: String): String? {
            var engine: SpeechEngine? = null
            var done = false
            manager.resolveVoiceAsync(voice) { engine = it; done = true }
            waitFor("the engine of $voice") { done }
            return engine?.getName()
        }
        // A name without an engine, and any engine but Google for an unpaid user, speak with Google.
        assertEquals("google", engineOf("Joanna"))
        assertEquals("google", engineOf("aws|Joanna"))
        makePaid("ann")
        assertEquals("aws", engineOf("aws|Joanna"))
        assertEquals("elevenlabs", engineOf("elevenlabs|voice0"))
    }
}
