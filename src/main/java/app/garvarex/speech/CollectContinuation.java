package app.garvarex.speech;

/** Continuation that passes the provider's list to a callback. */
public final class CollectContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The callback to receive the result list. */
	public final kotlin.jvm.functions.Function1 callback;

	/** The speech provider holding the list. */
	public final GoogleSpeechProvider state;

	/**
	 * Initializes the continuation with the target callback and state.
	 *
	 * @param callback Callback to receive the result list.
	 * @param state The speech provider holding the list.
	 * @param $completion Continuation for completion signaling.
	 */
	public CollectContinuation(final kotlin.jvm.functions.Function1 callback,
							   final GoogleSpeechProvider state,
							   final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.callback = callback;
		this.state = state;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		// The argument is ignored; each new instance carries the same callback and provider.
		return new CollectContinuation(callback, state, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((CollectContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	/**
	 * state.providers is read when this runs, not when it is created, and the callback gets that
	 * same object.
	 */
	@Override
	public final Object invokeSuspend(Object $result) {
		final kotlin.coroutines.intrinsics.CoroutineSingletons coroutineState = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
		kotlin.ResultKt.throwOnFailure($result);

		// Call the callback with the state's current list.
		callback.invoke(state.providers);

		return kotlin.Unit.INSTANCE;
	}
}
