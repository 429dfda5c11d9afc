package app.garvarex.speech;

import android.util.Log;

import com.google.cloud.texttospeech.v1.AudioConfig;
import com.google.cloud.texttospeech.v1.SynthesisInput;
import com.google.cloud.texttospeech.v1.SynthesizeSpeechResponse;
import com.google.cloud.texttospeech.v1.TextToSpeechClient;
import com.google.cloud.texttospeech.v1.VoiceSelectionParams;

import app.garvarex.util.AppUtilsKt;

/** Continuation for synthesizing audio. */
public final class SynthesizeContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The synthesizer client. */
	public final TextToSpeechClient client;

	/** The text to synthesize. */
	public final SynthesisInput input;

	/** The voice parameters. */
	public final VoiceSelectionParams voice;

	/** The audio configuration. */
	public final AudioConfig audioConfig;

	/** The speech provider instance. */
	public final GoogleSpeechProvider provider;

	/** The callback to run with the result. */
	public final kotlin.jvm.functions.Function1 callback;

	/**
	 * Initializes the continuation.
	 *
	 * @param client The synthesizer client.
	 * @param input The text to synthesize.
	 * @param voice The voice parameters.
	 * @param audioConfig The audio configuration.
	 * @param provider The speech provider instance.
	 * @param callback The callback to run with the result.
	 * @param $completion Continuation for completion signaling.
	 */
	public SynthesizeContinuation(final TextToSpeechClient client,
								  final SynthesisInput input,
								  final VoiceSelectionParams voice,
								  final AudioConfig audioConfig,
								  final GoogleSpeechProvider provider,
								  final kotlin.jvm.functions.Function1 callback,
								  final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.client = client;
		this.input = input;
		this.voice = voice;
		this.audioConfig = audioConfig;
		this.provider = provider;
		this.callback = callback;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		return new SynthesizeContinuation(client, input, voice, audioConfig, provider, callback, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((SynthesizeContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	/**
	 * The request runs on the current thread. Success and failure each launch a new task instead
	 * of calling back directly, and the client is closed on both paths.
	 */
	@Override
	public final Object invokeSuspend(Object $result) {
		kotlin.ResultKt.throwOnFailure($result);

		try {
			// Request audio for the text.
			final long start = System.currentTimeMillis();
			Log.d("GoogleSpeech", "Google Test to Speech request started");
			// This blocks until the service answers, and any exception from it goes to the catch
			// below.
			final SynthesizeSpeechResponse response = client.synthesizeSpeech(this.input, this.voice, this.audioConfig);
			final long delta = System.currentTimeMillis() - start;
			Log.d("GoogleSpeech", "Google Test to Speech speak request finished in " + delta + " ms");

			// Hand the audio content to the next task.
			final ConvertAudioTask task = new ConvertAudioTask(provider, response.getAudioContent(), callback);
			// The audio and callback move to the launched task, and this method returns without
			// waiting for it.
			kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.MainScope(), kotlinx.coroutines.Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, task);
		} catch (final Exception reportError) {
			AppUtilsKt.logError(provider.app, reportError);
			// Failures in building or launching the success task also land here. The error task
			// then passes null to the callback and shows a toast.
			final SpeechErrorContinuation task = new SpeechErrorContinuation(callback, provider, null);
			kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.MainScope(), kotlinx.coroutines.Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, task);
			// This logs after the launch, so the error task may already be running.
			Log.e("GoogleSpeech", "Speech to text execution error", reportError);
		} finally {
			// This runs after both paths, so the client passed in cannot be used again once this
			// method has run.
			client.close();
		}

		return kotlin.Unit.INSTANCE;
	}
}
