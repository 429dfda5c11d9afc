package app.garvarex.speech;

/** Continuation that passes the provider's list to a callback. */
public final class CollectContinuation extends W2.j_2 implements e3.n_2 {
	/** The callback to receive the result list. */
	public final e3.k_2 callback;

	/** The speech provider holding the list. */
	public final GoogleSpeechProvider state;

	/**
	 * Initializes the continuation with the target callback and state.
	 *
	 * @param callback Callback to receive the result list.
	 * @param state The speech provider holding the list.
	 * @param $completion Continuation for completion signaling.
	 */
	public CollectContinuation(final e3.k_2 callback,
							   final GoogleSpeechProvider state,
							   final U2.f $completion) {
		super(2, $completion);
		this.callback = callback;
		this.state = state;
	}

	@Override
	public final U2.f create(Object value, U2.f $completion) {
		// The argument is ignored; each new instance carries the same callback and provider.
		return new CollectContinuation(callback, state, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((CollectContinuation) create((app.garvarex.coroutines.F_2) scope, (U2.f) $completion)).invokeSuspend(Q2.B_2.a);
	}

	/**
	 * state.providers is read when this runs, not when it is created, and the callback gets that
	 * same object.
	 */
	@Override
	public final Object invokeSuspend(Object $result) {
		final V2.a_2 coroutineState = V2.a_2.COROUTINE_SUSPENDED;
		a5.d.A0($result);

		// Call the callback with the state's current list.
		callback.invoke(state.providers);

		return Q2.B_2.a;
	}
}
