package app.garvarex.client;

import app.garvarex.data.model.VoypCallRequest;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Hands the call from an already decoded call request to the callback. No failure path exists
 * here.
 */
public final class CallRequestContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypCallRequest request;

    public CallRequestContinuation(final Function1 $receiver, final VoypCallRequest $request, final Continuation $completion) {
        super(2, $completion);
        this.callback = $receiver;
        this.request = $request;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new CallRequestContinuation(this.callback, this.request, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((CallRequestContinuation)this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        ResultKt.throwOnFailure(o);
        // request is used without a null check, so it must be non-null when this coroutine is
        // built.
        this.callback.invoke((Object)this.request.getCall());
        return Unit.INSTANCE;
    }
}
