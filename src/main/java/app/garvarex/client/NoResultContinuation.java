/*
 * Coroutine body that calls a one-argument callback with null and returns Unit. Only the callback
 * is captured, so each run delivers the same null signal regardless of how it was launched.
 */
package app.garvarex.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NoResultContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;

    public NoResultContinuation(final Function1 callback, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new NoResultContinuation(this.callback, continuation);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((NoResultContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // Null is passed literally; exceptions from the callback are not caught and escape the
        // coroutine.
        this.callback.invoke(null);
        return Unit.INSTANCE;
    }
}
