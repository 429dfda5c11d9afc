/*
 * Calls a callback with null as its sole effect, packaged as a one-step coroutine body. invoke
 * builds a new instance with create, bound to the supplied completion, and runs invokeSuspend on
 * it. That step rethrows a failed resume value; otherwise it invokes onComplete with null and
 * returns Unit.
 */
package app.garvarex.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NullSignalContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 onComplete;

    public NullSignalContinuation(Function1 callback, Continuation continuation) {
        // Arity 2 fits the scope and continuation pair that invoke receives.
        super(2, continuation);
        this.onComplete = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NullSignalContinuation(this.onComplete, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        NullSignalContinuation continuation = (NullSignalContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        this.onComplete.invoke(null);
        return Unit.INSTANCE;
    }
}
