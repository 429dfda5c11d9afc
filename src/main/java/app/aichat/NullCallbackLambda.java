/*
 * Coroutine body that calls a one-argument callback with null and does nothing else. Only the
 * callback is captured, so every run, and every copy that create makes, performs the same call.
 * What null means is up to the callback.
 */
package app.aichat;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NullCallbackLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function1 callback;

    public NullCallbackLambda(
            Function1 callback,
            Continuation completion
    ) {
        super(2, completion);
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NullCallbackLambda(this.callback, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy bound to completion; scope must be a CoroutineScope or the cast throws.
        NullCallbackLambda lambda = (NullCallbackLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // A failed resume result is rethrown, and the callback is skipped in that case.
        ResultKt.throwOnFailure(result);

        // The callback's return value is dropped. An exception thrown by the callback propagates
        // out of invokeSuspend.
        this.callback.invoke(null);
        return Unit.INSTANCE;
    }

}
