/*
 * Coroutine body with a single step: a long toast of the token_limit string. It captures only the
 * chat service and reads that service's application field when the body runs. Toast.show is called
 * on whichever thread the dispatcher runs this body on.
 */
package app.aichat;

import android.widget.Toast;

import app.garvarex.R;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Shows the token_limit toast with the application context held by service.
 */
public final class ShowToastLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Used only for its application field, which becomes the toast's Context. An application
     * context outlives any single screen.
     */
    public final OpenAiChatService service;

    public ShowToastLambda(
            OpenAiChatService service,
            Continuation completion
    ) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ShowToastLambda(this.service, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a copy bound to completion that shares the service, runs it once, and returns
        // Unit.
        ShowToastLambda lambda = (ShowToastLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // A failed resume result is rethrown, and no toast appears in that case.
        ResultKt.throwOnFailure(result);

        // Toast needs a thread with a Looper, so this must run on
        // one.
        Toast.makeText(this.service.application, R.string.token_limit, Toast.LENGTH_LONG).show();
        // Returns at once. Toast.show only queues the toast, so this body does not wait for it to
        // appear or disappear.
        return Unit.INSTANCE;
    }
}
