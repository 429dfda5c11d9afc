/*
 * Coroutine body that passes a captured Throwable to onError on the owner's current listener. A
 * null listener at run time means nothing is reported. The owner and error are fixed at
 * construction, so every run reports the same error. The body matches ReportErrorLambda.
 */
package app.aichat;

import app.garvarex.client.ConversationHandler;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReportFailureLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final OpenAiConversation owner;

    /**
     * Passed to onError as it stands, with no wrapping, logging or null check here.
     */
    public final Throwable error;

    public ReportFailureLambda(
            OpenAiConversation conversation,
            Throwable error,
            Continuation completion
    ) {
        super(2, completion);
        this.owner = conversation;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ReportFailureLambda(this.owner, this.error, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy bound to completion; every copy shares owner and error.
        ReportFailureLambda lambda = (ReportFailureLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // If the coroutine itself resumed with a failure, that failure is rethrown and the
        // captured error is not reported.
        ResultKt.throwOnFailure(result);

        // The listener is read at run time, not at construction, so a listener swapped in between
        // is the one that gets the error.
        ConversationHandler conversationHandler = this.owner.listener;
        if (conversationHandler != null) {
            conversationHandler.onError(this.error);
        }
        return Unit.INSTANCE;
    }

}
