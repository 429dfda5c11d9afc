package app.garvarex.speech;

import app.garvarex.data.model.FunctionCallRequest;

/** Continuation that passes a text, a function call request and an error to a callback. */
public final class FunctionCallContinuation extends W2.j_2 implements e3.n_2 {
	/** The callback to receive the values. */
	public final e3.o_2 callback;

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
	public FunctionCallContinuation(final e3.o_2 callback,
									final String text,
									final FunctionCallRequest request,
									final Throwable cause,
									final U2.f $completion) {
		super(2, $completion);
		this.callback = callback;
		this.text = text;
		this.request = request;
		this.cause = cause;
	}

	@Override
	public final U2.f create(Object scope, U2.f $completion) {
		final FunctionCallRequest requestParam = this.request;
		final Throwable causeParam = this.cause;
		// The scope argument is ignored; each new instance carries the same callback, text,
		// request and error.
		return new FunctionCallContinuation(callback, text, requestParam, causeParam, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((FunctionCallContinuation) create((app.garvarex.coroutines.F_2) scope, (U2.f) $completion)).invokeSuspend(Q2.B_2.a);
	}

	/**
	 * The three values reach the callback in the order text, request, error, as they were stored
	 * and without checks; null values are passed on unchanged.
	 */
	@Override
	public final Object invokeSuspend(Object $result) {
		final V2.a_2 coroutineState = V2.a_2.COROUTINE_SUSPENDED;
		a5.d.A0($result);
		final FunctionCallRequest request = this.request;
		final Throwable error = this.cause;
		this.callback.invoke(text, request, error);
		return Q2.B_2.a;
	}
}
