/*
 * Implements a speech engine on AWS Polly that lists voices and turns text into audio for the
 * caller's listener. loadVoices fills a shared voice cache from describeVoices and, while the
 * cache is non-empty, filters it by language instead of making a request. speak uses that cache to
 * choose the neural or standard engine and synthesizes MP3 at sampleRate on the IO dispatcher. It
 * then converts the audio to WAV and passes it through ConvertedWavCallback, which resamples it to
 * the call's capture rate. Credentials and the client are created lazily on first use.
 */
package aws

import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.data2.TtsVoice
import com.amazonaws.internal.StaticCredentialsProvider
import com.amazonaws.services.polly.AmazonPollyPresigningClient
import com.amazonaws.services.polly.model.DescribeVoicesRequest
import com.amazonaws.services.polly.model.OutputFormat
import com.amazonaws.services.polly.model.SynthesizeSpeechRequest
import com.amazonaws.services.polly.model.Voice
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.garvarex.speech.ProviderCountCollector
import app.garvarex.speech.SpeechEngine
import app.garvarex.audio.AudioConverter
import app.garvarex.util.getRemoteString

class PollyTtsEngine(val app: VoypApplication) : SpeechEngine {
    /**
     * Built by invoking AwsCredentialsFactory once, on the first read of value, so later changes
     * to the remote keys are not seen.
     */
    val credentials = lazy(AwsCredentialsFactory)
    val pollyClient = lazy {
        AmazonPollyPresigningClient(StaticCredentialsProvider(credentials.value)).apply {
            // The Remote Config value aws_polly_endpoint points the client at another host.
            getRemoteString("aws_polly_endpoint")?.let { setEndpoint(it) }
        }
    }
    /**
     * Sent to Polly as the output rate, and read by ConvertedWavCallback as the source rate it
     * compares with the capture rate.
     */
    val sampleRate: Int = 16000
    /**
     * Filled by the first successful describeVoices call, so later loadVoices calls filter it
     * without a network request.
     */
    val voices = CopyOnWriteArrayList<Voice>()

    override fun isActive(): Boolean = false

    override fun openVoiceStream(voice: String, listener: (Any?, Any?) -> Any?) {
        // Nothing to do for this engine.
    }

    /**
     * callback must be a ProviderCountCollector or the cast throws; en-US is the only language
     * offered.
     */
    override fun loadLanguages(callback: (List<String>) -> Unit) {
        val languages = arrayListOf("en-US")
        (callback as ProviderCountCollector<*>).invoke(languages)
    }

    override fun loadVoices(language: String, collector: (List<TtsVoice>) -> Unit) {
        // Voices already fetched: filter the cached list.
        if (voices.isNotEmpty()) {
            // On a cache hit, filtering runs on the main dispatcher, and a language with no voices
            // yields an empty list.
            MainScope().launch {
                val filtered = ArrayList<Voice>()
                for (voice in voices) {
                    // Exact string match, so "en-US" matches neither "en-us" nor "en".
                    if (voice.languageCode == language) {
                        filtered.add(voice)
                    }
                }
                val mapped = ArrayList<TtsVoice>(filtered.size)
                for (voice in filtered) {
                    mapped.add(TtsVoice(voice.id, voice.name, voice.languageCode, "aws"))
                }
                collector.invoke(mapped.toMutableList())
            }
            return
        }
        MainScope().launch(Dispatchers.IO) {
            val request = DescribeVoicesRequest()
            // A failed request reports an empty list and leaves the cache as it was, so the next
            // call tries the network again.
            val response = try {
                pollyClient.value.describeVoices(request)
            } catch (e: Exception) {
                Log.w("aws", "Error fetching voices", e)
                collector.invoke(ArrayList<TtsVoice>())
                return@launch
            }
            try {
                // The full response for every language is cached; only the returned list is
                // filtered.
                voices.clear()
                voices.addAll(response.voices)
                val filtered = ArrayList<Voice>()
                for (voice in voices) {
                    if (voice.languageCode == language) {
                        filtered.add(voice)
                    }
                }
                val mapped = ArrayList<TtsVoice>(filtered.size)
                for (voice in filtered) {
                    mapped.add(TtsVoice(voice.id, voice.name, voice.languageCode, "aws"))
                }
                collector.invoke(mapped.toMutableList())
            } catch (e: Exception) {
                Log.w("aws", "Error fetching voices", e)
                collector.invoke(ArrayList<TtsVoice>())
            }
        }
    }

    override fun speak(text: String?, language: String, voice: String, listener: (ByteArray?) -> Unit) {
        MainScope().launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            var matchedVoice: Voice? = null
            // Looks up the cache only, so before loadVoices fills it no voice matches and the
            // standard engine is used.
            for (candidate in voices) {
                if (candidate.id == voice) {
                    matchedVoice = candidate
                    break
                }
            }
            // isNeural is true only when the cached voice lists "neural" among its engines.
            val engines = matchedVoice?.supportedEngines
            var isNeural = false
            if (matchedVoice != null && engines != null) {
                isNeural = engines.contains("neural")
            }
            val request = SynthesizeSpeechRequest()
                .withText(text)
                .withVoiceId(voice)
                .withOutputFormat(OutputFormat.Mp3)
                .withSampleRate(sampleRate.toString())
                .withEngine(if (isNeural) "neural" else "standard")
            try {
                // The whole MP3 stream is read into memory before conversion.
                val audioBytes = pollyClient.value.synthesizeSpeech(request).audioStream.readBytes()
                // end holds the request's finish time and goes to ConvertedWavCallback, which may
                // overwrite it after resampling.
                val end = Ref.LongRef()
                end.element = System.currentTimeMillis()
                Log.i("aws", "AWS Polly speak request done in ${end.element - startTime}ms")
                AudioConverter.convertMp3ToWav(
                    app,
                    audioBytes,
                    ConvertedWavCallback(this@PollyTtsEngine, end, startTime, listener)
                )
            } catch (e: Exception) {
                Log.w("aws", "Error synthesizing text", e)
                // A failure during synthesis, while reading the stream, or thrown while starting
                // the conversion gives the listener null.
                listener.invoke(null)
            }
        }
    }

    /**
     * Matches the provider tag that loadVoices writes into each TtsVoice.
     */
    override fun getName(): String = "aws"
}
