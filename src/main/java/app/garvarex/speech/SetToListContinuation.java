package app.garvarex.speech;

import java.util.ArrayList;
import java.util.Set;

/** Continuation that passes a set's items to a callback as a list. */
public final class SetToListContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The callback to receive the results. */
	public final kotlin.jvm.functions.Function1 callback;

	/** The items to pass on. */
	public final Set set;

	/**
	 * Initializes the continuation with the target callback and set.
	 *
	 * @param callback Callback to receive the results.
	 * @param set The items to pass on.
	 * @param $completion Continuation for completion signaling.
	 */
	public SetToListContinuation(final kotlin.jvm.functions.Function1 callback,
								 final Set set,
								 final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.callback = callback;
		this.set = set;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		// The argument is ignored; each new instance carries the same callback and set.
		return new SetToListContinuation(callback, set, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((SetToListContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	/**
	 * The set is read when this runs, not when it is created, so changes made in between are seen.
	 */
	@Override
	public final Object invokeSuspend(Object $result) {
		kotlin.ResultKt.throwOnFailure($result);

		// Copy the set into a list and pass it on.
		final ArrayList list = new ArrayList(set);
		// The callback gets the new list, not the set itself.
		callback.invoke(list);

		return kotlin.Unit.INSTANCE;
	}
}
