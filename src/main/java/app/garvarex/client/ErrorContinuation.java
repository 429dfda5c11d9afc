package app.garvarex.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Reports a failure through a two-argument callback as (null, error), the opposite of the success
 * shape (result, null).
 */
public final class ErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 callback;
    public final Throwable error;

    public ErrorContinuation(final Function2 $receiver, final Throwable $error, final Continuation $completion) {
        super(2, $completion);
        this.callback = $receiver;
        this.error = $error;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new ErrorContinuation(this.callback, this.error, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((ErrorContinuation)this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        ResultKt.throwOnFailure(o);
        final Function2 callback = this.callback;
        final Throwable error = this.error;
        // The result slot is always null, so callers must check the second argument to detect this
        // path.
        callback.invoke((Object)null, (Object)error);
        return Unit.INSTANCE;
    }
}
