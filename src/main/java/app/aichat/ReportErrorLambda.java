/*
 * Coroutine body that forwards a captured Throwable to the conversation listener's onError. The
 * listener is looked up on owner when the body runs. If it is null by then, the error is dropped
 * with no other record. ReportFailureLambda has the same body.
 */
package app.aichat;

import app.garvarex.client.ConversationHandler;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReportErrorLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OpenAiConversation owner;

    public final Throwable error;

    public ReportErrorLambda(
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
        return new ReportErrorLambda(this.owner, this.error, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Makes a copy bound to completion that shares owner and error, runs it once, and returns
        // Unit, because the body never suspends.
        ReportErrorLambda lambda = (ReportErrorLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // A failed resume result is rethrown in place of reporting the captured error.
        ResultKt.throwOnFailure(result);

        ConversationHandler conversationHandler = this.owner.listener;
        if (conversationHandler != null) {
            // The error goes out unchanged. Nothing here wraps or logs it.
            conversationHandler.onError(this.error);
        }
        return Unit.INSTANCE;
    }

}
