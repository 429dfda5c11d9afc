package app.garvarex.speech;

import client.ConversationState;

/** Continuation class for reporting an error to a conversation. */
public final class ErrorReportContinuation extends W2.j_2 implements e3.n_2 {
	/** The conversation to receive the error. */
	public final GeminiConversation state;

	/** The exception to send to the conversation's listener. */
	public final Throwable throwable;

	/**
	 * Initializes the Continuation class for reporting an error to a conversation.
	 *
	 * @param state The conversation to receive the error.
	 * @param throwable The exception to send to the conversation's listener.
	 * @param $completion Continuation to signal when operation is complete.
	 */
	public ErrorReportContinuation(final GeminiConversation state,
								   final Throwable throwable,
								   final U2.f $completion) {
		super(2, $completion);
		this.state = state;
		this.throwable = throwable;
	}

	@Override
	public final U2.f create(Object value, U2.f $completion) {
		// Return the continuation with all the parameters.
		return new ErrorReportContinuation(state, throwable, $completion);
	}


	@Override
	public final Object invoke(Object scope, Object $completion) {
		// Create and invoke the self to do the operation.
		return ((ErrorReportContinuation) create((app.garvarex.coroutines.F_2) scope, (U2.f) $completion)).invokeSuspend(Q2.B_2.a);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		// Run the conversation's error notification, if there is a listener.
		final V2.a_2 suspendResult = V2.a_2.COROUTINE_SUSPENDED;
		a5.d.A0($result);
		// The listener is read once, so the null check and the call use the same object even if
		// the field changes meanwhile.
		final ConversationState conversationState = state.listener;
		// With no listener, the error is dropped without any other report.
		if (conversationState != null) {
			conversationState.onError(throwable);
		}

		return Q2.B_2.a;
	}
}
