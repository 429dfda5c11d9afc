/*
 * Coroutine body that reads a shared AtomicBoolean once and passes the opposite value to a
 * one-argument callback. The flag is read when the body runs, not when the lambda is built. So a
 * flag set to true just before the run yields false.
 */
package app.aichat;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InvertedFlagLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final AtomicBoolean flag;

    public InvertedFlagLambda(
            Function1 callback,
            AtomicBoolean flag,
            Continuation completion
    ) {
        super(2, completion);
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new InvertedFlagLambda(this.callback, this.flag, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The fresh copy shares this same AtomicBoolean, so every copy sees the flag's current
        // value.
        InvertedFlagLambda lambda = (InvertedFlagLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        ResultKt.throwOnFailure(result);

        // Example: the flag holds false, so the callback receives TRUE. The flag itself is never
        // written here.
        Boolean inverted = !this.flag.get();
        this.callback.invoke(inverted);
        return Unit.INSTANCE;
    }
}
