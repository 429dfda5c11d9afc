package app.garvarex.speech;

import app.garvarex.client.ConversationHandler;

/** Continuation class for reporting an error to a conversation. */
public final class ErrorReportContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The conversation to receive the error. */
	public final GeminiConversation conversation;

	/** The exception to send to the conversation's listener. */
	public final Throwable throwable;

	/**
	 * Initializes the Continuation class for reporting an error to a conversation.
	 *
	 * @param conversation The conversation to receive the error.
	 * @param throwable The exception to send to the conversation's listener.
	 * @param $completion Continuation to signal when operation is complete.
	 */
	public ErrorReportContinuation(final GeminiConversation conversation,
								   final Throwable throwable,
								   final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.conversation = conversation;
		this.throwable = throwable;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		// Return the continuation with all the parameters.
		return new ErrorReportContinuation(conversation, throwable, $completion);
	}


	@Override
	public final Object invoke(Object scope, Object $completion) {
		// Create and invoke the self to do the operation.
		return ((ErrorReportContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		// Run the conversation's error notification, if there is a listener.
		kotlin.ResultKt.throwOnFailure($result);
		// The listener is read once, so the null check and the call use the same object even if
		// the field changes meanwhile.
		final ConversationHandler handler = conversation.listener;
		// With no listener, the error is dropped without any other report.
		if (handler != null) {
			handler.onError(throwable);
		}

		return kotlin.Unit.INSTANCE;
	}
}
