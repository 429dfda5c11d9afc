package app.garvarex.speech;

import app.garvarex.client.SortComparator;

import java.util.ArrayList;
import java.util.Set;

/** Continuation that passes a set's items to a callback as a sorted list. */
public final class SortedListContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The callback to receive the results. */
	public final kotlin.jvm.functions.Function1 callback;

	/** The items to sort and pass on. */
	public final Set set;

	/**
	 * Initializes the continuation with the target callback and set.
	 *
	 * @param callback Callback to receive the results.
	 * @param set The items to sort and pass on.
	 * @param $completion Continuation for completion signaling.
	 */
	public SortedListContinuation(final kotlin.jvm.functions.Function1 callback,
								  final Set set,
								  final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.callback = callback;
		this.set = set;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		// The argument is ignored; each new instance carries the same callback and set.
		return new SortedListContinuation(callback, set, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((SortedListContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	/**
	 * The set is read and sorted when this runs, not when it is created.
	 */
	@Override
	public final Object invokeSuspend(Object $result) {
		kotlin.ResultKt.throwOnFailure($result);

		// Sort the set's items into a list and pass it on.
		final ArrayList list = new ArrayList(kotlin.collections.CollectionsKt.sortedWith(set, new SortComparator(9)));
		callback.invoke(list);

		return kotlin.Unit.INSTANCE;
	}
}
