package app.garvarex.speech;

import client.ConversationState;

/** Continuation class for notifying the conversation of an error. */
public final class ErrorCallbackContinuation extends W2.j_2 implements e3.n_2 {
	/** The conversation to receive the error. */
	public final GeminiConversation state;

	/** The exception to report to the conversation's listener. */
	public final Throwable throwable;

	/**
	 * Initializes the continuation class for notifying the conversation of an error.
	 *
	 * @param state The conversation to receive the error.
	 * @param throwable The exception to report to the conversation's listener.
	 * @param $completion The Continuation to be signalled on completion.
	 */
	public ErrorCallbackContinuation(final GeminiConversation state,
									 final Throwable throwable,
									 final U2.f $completion) {
		super(2, $completion);
		this.state = state;
		this.throwable = throwable;
	}

	@Override
	public final U2.f create(Object value, U2.f $completion) {
		// The argument is ignored; each new instance carries the same conversation and throwable.
		return new ErrorCallbackContinuation(state, throwable, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((ErrorCallbackContinuation) create((app.garvarex.coroutines.F_2) scope, (U2.f) $completion)).invokeSuspend(Q2.B_2.a);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		// Report the error, if possible, to the conversation.
		final V2.a_2 suspendResult = V2.a_2.COROUTINE_SUSPENDED;
		a5.d.A0($result);
		// The listener is read once, so the check and the call see the same object even if the
		// field is reassigned.
		final ConversationState conversationState = state.listener;
		// A null listener means the throwable is dropped silently.
		if (conversationState != null) {
			conversationState.onError(throwable);
		}

		return Q2.B_2.a;
	}
}
