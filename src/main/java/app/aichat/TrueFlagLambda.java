/*
 * Coroutine body that calls a one-argument callback with Boolean.TRUE. Only the callback is
 * captured, so each run and each copy makes the identical call. Unlike InvertedFlagLambda, it
 * reads no shared state.
 */
package app.aichat;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class TrueFlagLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;

    public TrueFlagLambda(
            Function1 callback,
            Continuation completion
    ) {
        super(2, completion);
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new TrueFlagLambda(this.callback, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy per call; scope must be a CoroutineScope or the cast throws.
        TrueFlagLambda lambda = (TrueFlagLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // A failed resume result is rethrown, and the callback is skipped in that case.
        ResultKt.throwOnFailure(result);

        // The callback's return value is ignored, and the body completes with Unit.
        this.callback.invoke(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
