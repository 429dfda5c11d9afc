/*
 * Coroutine body that hands a new, empty, mutable ArrayList to a one-argument callback each time
 * it runs. Only the callback is captured, so every run gives a separate list. The callback may
 * fill or keep that list without affecting other runs.
 */
package app.aichat;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;

public final class EmptyListLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;

    public EmptyListLambda(
            Function1 callback,
            Continuation completion
    ) {
        super(2, completion);
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new EmptyListLambda(this.callback, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy bound to completion; the body never suspends.
        EmptyListLambda lambda = (EmptyListLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // A failed resume result is rethrown, and no list is created in that case.
        ResultKt.throwOnFailure(result);

        // A new list is built per run rather than a shared constant, so changes by one receiver do
        // not reach the next.
        this.callback.invoke(new ArrayList());
        return Unit.INSTANCE;
    }
}
