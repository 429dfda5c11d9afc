package app.garvarex.speech;

import android.util.Log;
import android.widget.Toast;

import app.garvarex.util.AppUtilsKt;

/** Continuation for logging and notifying speech errors. */
public final class SpeechErrorContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The callback for the audio result. */
	public final kotlin.jvm.functions.Function1 callback;

	/** The provider. */
	public final GoogleSpeechProvider provider;

	/**
	 * Initializes the continuation.
	 *
	 * @param callback The callback for the audio result.
	 * @param provider The speech provider.
	 * @param $completion Continuation for completion signaling.
	 */
	public SpeechErrorContinuation(final kotlin.jvm.functions.Function1 callback,
								   final GoogleSpeechProvider provider,
								   final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.callback = callback;
		this.provider = provider;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		return new SpeechErrorContinuation(callback, provider, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((SpeechErrorContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		// The callback always gets null here, marking that no audio exists.
		kotlin.ResultKt.throwOnFailure($result);

		try {
			callback.invoke(null);
		} catch (final Exception reportError) {
			AppUtilsKt.logError(provider.app, reportError);
			Log.e("GoogleSpeech", "Speech to text handling error", reportError);
		}
		// The toast appears on every run, even if the callback threw.
		Toast.makeText(provider.app, app.garvarex.R.string.network_error, Toast.LENGTH_LONG).show();

		return kotlin.Unit.INSTANCE;
	}
}
