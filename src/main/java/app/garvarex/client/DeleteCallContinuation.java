package app.garvarex.client;

import app.garvarex.data.model.VoypDeleteCallResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Passes an already built delete-call response to the callback unchanged. No parsing and no error
 * path exist here.
 */
public final class DeleteCallContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypDeleteCallResponse response;

    public DeleteCallContinuation(final Function1 $receiver, final VoypDeleteCallResponse $response, final Continuation $completion) {
        super(2, $completion);
        this.callback = $receiver;
        this.response = $response;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new DeleteCallContinuation(this.callback, this.response, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((DeleteCallContinuation)this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        ResultKt.throwOnFailure(o);
        // The response is passed as it was captured, including null if the coroutine was built
        // with null.
        this.callback.invoke((Object)this.response);
        return Unit.INSTANCE;
    }
}
