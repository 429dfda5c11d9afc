package app.garvarex.speech;

import android.util.Log;
import android.widget.Toast;

import app.garvarex.util.AppUtilsKt;

/** Continuation for logging and notifying speech errors. */
public final class SpeechErrorContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The callback for the text result. */
	public final kotlin.jvm.functions.Function1 callback;

	/** The provider. */
	public final GoogleSpeechProvider state;

	/**
	 * Initializes the continuation.
	 *
	 * @param callback The callback for the text result.
	 * @param state The speech provider.
	 * @param $completion Continuation for completion signaling.
	 */
	public SpeechErrorContinuation(final kotlin.jvm.functions.Function1 callback,
								   final GoogleSpeechProvider state,
								   final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.callback = callback;
		this.state = state;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		return new SpeechErrorContinuation(callback, state, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((SpeechErrorContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		// The callback always gets null here, marking that no text result exists.
		final GoogleSpeechProvider provider = state;
		final kotlin.coroutines.intrinsics.CoroutineSingletons coroutineState = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		kotlin.ResultKt.throwOnFailure($result);

		try {
			callback.invoke(null);
		} catch (final Exception reportError) {
			AppUtilsKt.logError(provider.app, reportError);
			Log.e("GoogleSpeech", "Speech to text handling error", reportError);
		}
		// The toast appears on every run, even if the callback threw; 1 is Toast.LENGTH_LONG.
		Toast.makeText(provider.app, 2131952313, 1).show();

		return kotlin.Unit.INSTANCE;
	}
}
