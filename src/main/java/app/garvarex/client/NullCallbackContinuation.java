/*
 * Coroutine body that invokes a one-argument callback with null once and returns Unit. Only the
 * callback is captured, and create copies it into each bound instance, so every run delivers the
 * same null.
 */
package app.garvarex.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NullCallbackContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;

    public NullCallbackContinuation(final Function1 callback, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new NullCallbackContinuation(this.callback, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((NullCallbackContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // Exceptions thrown by the callback are not caught here and propagate out of the
        // coroutine.
        this.callback.invoke(null);
        return Unit.INSTANCE;
    }
}
