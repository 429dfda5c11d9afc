package app.garvarex.speech;

import app.garvarex.data.model.FunctionCallRequest;

/** Continuation that passes a text, a function call request and an error to a callback. */
public final class FunctionCallContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The callback to receive the values. */
	public final kotlin.jvm.functions.Function3 callback;

	/** The text to pass on. */
	public final String text;

	/** The function call request. */
	public final FunctionCallRequest request;

	/** The error to pass on. */
	public final Throwable cause;

	/**
	 * Initializes the continuation.
	 *
	 * @param callback The callback to receive the values.
	 * @param text The text to pass on.
	 * @param request The function call request.
	 * @param cause The error to pass on.
	 * @param $completion The Continuation to wait on for completion.
	 */
	public FunctionCallContinuation(final kotlin.jvm.functions.Function3 callback,
									final String text,
									final FunctionCallRequest request,
									final Throwable cause,
									final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.callback = callback;
		this.text = text;
		this.request = request;
		this.cause = cause;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation $completion) {
		// The scope argument is ignored; each new instance carries the same callback, text,
		// request and error.
		return new FunctionCallContinuation(callback, text, request, cause, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((FunctionCallContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	/**
	 * The three values reach the callback in the order text, request, error, as they were stored
	 * and without checks; null values are passed on unchanged.
	 */
	@Override
	public final Object invokeSuspend(Object $result) {
		kotlin.ResultKt.throwOnFailure($result);
		this.callback.invoke(text, request, cause);
		return kotlin.Unit.INSTANCE;
	}
}
