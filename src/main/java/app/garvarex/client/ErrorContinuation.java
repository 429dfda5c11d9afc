/*
 * Coroutine body that reports a stored throwable to a two-argument callback as (null, error), the
 * reverse of CallsListContinuation's (calls, null). It runs once without suspending and returns
 * Unit.
 */
package app.garvarex.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 callback;
    public final Throwable error;

    public ErrorContinuation(final Function2 callback, final Throwable error, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new ErrorContinuation(this.callback, this.error, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((ErrorContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // The error is handed over, not thrown, so the coroutine itself completes normally unless
        // the callback throws.
        this.callback.invoke(null, this.error);
        return Unit.INSTANCE;
    }
}
