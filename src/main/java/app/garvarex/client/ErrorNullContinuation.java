/*
 * Coroutine body that completes a callback with null and does nothing else. invoke clones itself
 * via create, then runs invokeSuspend at once, which calls onComplete with null and returns Unit.
 * No value or error is carried, so the callback must read null as the whole result.
 */
package app.garvarex.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ErrorNullContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 onComplete;

    public ErrorNullContinuation(Function1 callback, Continuation continuation) {
        super(2, continuation);
        this.onComplete = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Only the callback is carried into the copy; value is ignored.
        return new ErrorNullContinuation(this.onComplete, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ErrorNullContinuation continuation = (ErrorNullContinuation) create(scope, (Continuation) completion);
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
