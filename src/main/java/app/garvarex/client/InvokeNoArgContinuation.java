package app.garvarex.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Runs a no-argument callback inside the coroutine. Whatever the callback returns is discarded and
 * Unit is returned.
 */
public final class InvokeNoArgContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 callback;

    public InvokeNoArgContinuation(final Function0 $receiver, final Continuation $completion) {
        super(2, $completion);
        this.callback = $receiver;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new InvokeNoArgContinuation(this.callback, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((InvokeNoArgContinuation)this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        // A failed resume rethrows here, and the callback is then skipped.
        ResultKt.throwOnFailure(o);
        this.callback.invoke();
        return Unit.INSTANCE;
    }
}
