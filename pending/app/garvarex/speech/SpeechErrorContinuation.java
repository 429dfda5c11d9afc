package app.garvarex.speech;

import android.util.Log;
import android.widget.Toast;

import app.garvarex.util.AppUtilsKt;

/** Continuation for logging and notifying speech errors. */
public final class SpeechErrorContinuation extends W2.j_2 implements e3.n_2 {
	/** The callback for the text result. */
	public final e3.k_2 callback;

	/** The provider. */
	public final GoogleSpeechProvider state;

	/**
	 * Initializes the continuation.
	 *
	 * @param callback The callback for the text result.
	 * @param state The speech provider.
	 * @param $completion Continuation for completion signaling.
	 */
	public SpeechErrorContinuation(final e3.k_2 callback,
								   final GoogleSpeechProvider state,
								   final U2.f $completion) {
		super(2, $completion);
		this.callback = callback;
		this.state = state;
	}

	@Override
	public final U2.f create(Object value, U2.f $completion) {
		return new SpeechErrorContinuation(callback, state, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((SpeechErrorContinuation) create((app.garvarex.coroutines.F_2) scope, (U2.f) $completion)).invokeSuspend(Q2.B_2.a);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		// The callback always gets null here, marking that no text result exists.
		final GoogleSpeechProvider provider = state;
		final V2.a_2 coroutineState = V2.a_2.COROUTINE_SUSPENDED;
		a5.d.A0($result);

		try {
			callback.invoke(null);
		} catch (final Exception reportError) {
			AppUtilsKt.logError(provider.app, reportError);
			Log.e("GoogleSpeech", "Speech to text handling error", reportError);
		}
		// The toast appears on every run, even if the callback threw; 1 is Toast.LENGTH_LONG.
		Toast.makeText(provider.app, 2131952313, 1).show();

		return Q2.B_2.a;
	}
}
