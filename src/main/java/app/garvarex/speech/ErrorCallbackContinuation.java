package app.garvarex.speech;

import app.garvarex.client.ConversationHandler;

/** Continuation class for notifying the conversation of an error. */
public final class ErrorCallbackContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	/** The conversation to receive the error. */
	public final GeminiConversation conversation;

	/** The exception to report to the conversation's listener. */
	public final Throwable throwable;

	/**
	 * Initializes the continuation class for notifying the conversation of an error.
	 *
	 * @param conversation The conversation to receive the error.
	 * @param throwable The exception to report to the conversation's listener.
	 * @param $completion The Continuation to be signalled on completion.
	 */
	public ErrorCallbackContinuation(final GeminiConversation conversation,
									 final Throwable throwable,
									 final kotlin.coroutines.Continuation $completion) {
		super(2, $completion);
		this.conversation = conversation;
		this.throwable = throwable;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
		// The argument is ignored; each new instance carries the same conversation and throwable.
		return new ErrorCallbackContinuation(conversation, throwable, $completion);
	}

	@Override
	public final Object invoke(Object scope, Object $completion) {
		return ((ErrorCallbackContinuation) create(scope, (kotlin.coroutines.Continuation) $completion)).invokeSuspend(kotlin.Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		// Report the error, if possible, to the conversation.
		kotlin.ResultKt.throwOnFailure($result);
		// The listener is read once, so the check and the call see the same object even if the
		// field is reassigned.
		final ConversationHandler handler = conversation.listener;
		// A null listener means the throwable is dropped silently.
		if (handler != null) {
			handler.onError(throwable);
		}

		return kotlin.Unit.INSTANCE;
	}
}
