package app.garvarex.speech;

import java.util.List;

/** Continuation that passes a list to a callback. */
public final class ListEmitContinuation extends W2.j_2 implements e3.n_2 {
	/** The callback to receive the list. */
	public final e3.k_2 callback;

	/** The list to pass on. */
	public final List items;

	/**
	 * Initializes the continuation with the target callback and items.
	 *
	 * @param callback Callback to receive the list.
	 * @param items The list to pass on.
	 * @param $completion Continuation for completion signaling.
	 */
	public ListEmitContinuation(final e3.k_2 callback,
								final List items,
								final U2.f $completion) {
		super(2, $completion);
		this.callback = callback;
		this.items = items;
	}

	@Override
	public final U2.f create(Object value, U2.f $completion) {
		// The argument is ignored; each new instance carries the same callback and the same list.
		return new ListEmitContinuation(callback, items, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((ListEmitContinuation) create((app.garvarex.coroutines.F_2) scope, (U2.f) $completion)).invokeSuspend(Q2.B_2.a);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		V2.a_2 coroutineState = V2.a_2.COROUTINE_SUSPENDED;
		a5.d.A0($result);

		// Pass the list to the callback.
		callback.invoke(items);

		// The stored list is handed over as received, so the callback sees the same object the
		// creator holds.
		return Q2.B_2.a;
	}
}
