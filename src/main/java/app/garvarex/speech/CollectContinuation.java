package app.garvarex.speech;

/** Continuation that passes the provider's list to a callback. */
public final class CollectContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The callback to receive the result list. */
	public final kotlin.jvm.functions.Function1 callback;

	/** The speech provider holding the language list. */
	public final GoogleSpeechProvider provider;

	/**
	 * Initializes the continuation with the target callback and provider.
	 *
	 * @param callback Callback to receive the result list.
	 * @param provider The speech provider holding the language list.
	 * @param $completion Continuation for completion signaling.
	 */
	public CollectContinuation(final kotlin.jvm.functions.Function1 callback,
							   final GoogleSpeechProvider provider,
							   final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.callback = callback;
		this.provider = provider;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		// The argument is ignored; each new instance carries the same callback and provider.
		return new CollectContinuation(callback, provider, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((CollectContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	/**
	 * provider.languages is read when this runs, not when it is created, and the callback gets that
	 * same object.
	 */
	@Override
	public final Object invokeSuspend(Object $result) {
		kotlin.ResultKt.throwOnFailure($result);

		// Call the callback with the provider's current list.
		callback.invoke(provider.languages);

		return kotlin.Unit.INSTANCE;
	}
}
