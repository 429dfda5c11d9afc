/*
 * Coroutine body that runs a no-argument callback once and returns Unit. Only the callback is
 * captured, create copies it into each bound instance, and the body never suspends.
 */
package app.garvarex.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class InvokeNoArgContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 callback;

    public InvokeNoArgContinuation(final Function0 callback, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new InvokeNoArgContinuation(this.callback, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((InvokeNoArgContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // Exceptions from the callback are not caught and propagate out of the coroutine.
        this.callback.invoke();
        return Unit.INSTANCE;
    }
}
