package app.garvarex.speech;

import app.garvarex.client.SortComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/** Continuation that passes a set's items to a callback as a sorted list. */
public final class SortedListContinuation extends W2.j_2 implements e3.n_2 {
	/** The callback to receive the results. */
	public final e3.k_2 callback;

	/** The items to sort and pass on. */
	public final Set set;

	/**
	 * Initializes the continuation with the target callback and set.
	 *
	 * @param callback Callback to receive the results.
	 * @param set The items to sort and pass on.
	 * @param $completion Continuation for completion signaling.
	 */
	public SortedListContinuation(final e3.k_2 callback,
								  final Set set,
								  final U2.f $completion) {
		super(2, $completion);
		this.callback = callback;
		this.set = set;
	}

	@Override
	public final U2.f create(Object value, U2.f $completion) {
		// The argument is ignored; each new instance carries the same callback and set.
		return new SortedListContinuation(callback, set, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((SortedListContinuation) create((app.garvarex.coroutines.F_2) scope, (U2.f) $completion)).invokeSuspend(Q2.B_2.a);
	}

	/**
	 * The set is read and sorted when this runs, not when it is created.
	 */
	@Override
	public final Object invokeSuspend(Object $result) {
		final V2.a_2 coroutineState = V2.a_2.COROUTINE_SUSPENDED;
		a5.d.A0($result);

		// Sort the set's items into a list and pass it on.
		final Collection source = (Collection) R2.v_2.s1((Iterable) set, new SortComparator(9));
		final ArrayList textList = R2.v_2.z1(source);
		callback.invoke(textList);

		return Q2.B_2.a;
	}
}
