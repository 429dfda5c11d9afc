package app.garvarex.speech;

import java.util.List;

/** Continuation that passes a list to a callback. */
public final class ListEmitContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The callback to receive the list. */
	public final kotlin.jvm.functions.Function1 callback;

	/** The list to pass on. */
	public final List items;

	/**
	 * Initializes the continuation with the target callback and items.
	 *
	 * @param callback Callback to receive the list.
	 * @param items The list to pass on.
	 * @param $completion Continuation for completion signaling.
	 */
	public ListEmitContinuation(final kotlin.jvm.functions.Function1 callback,
								final List items,
								final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.callback = callback;
		this.items = items;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		// The argument is ignored; each new instance carries the same callback and the same list.
		return new ListEmitContinuation(callback, items, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((ListEmitContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		kotlin.ResultKt.throwOnFailure($result);

		// Pass the list to the callback.
		callback.invoke(items);

		// The stored list is handed over as received, so the callback sees the same object the
		// creator holds.
		return kotlin.Unit.INSTANCE;
	}
}
