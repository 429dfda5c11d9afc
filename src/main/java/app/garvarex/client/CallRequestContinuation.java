/*
 * Coroutine body that hands the call held by a VoypCallRequest to a one-argument callback. The
 * request and callback are captured at construction, create copies them for each run, and
 * invokeSuspend calls getCall() and then the callback exactly once, catching nothing.
 */
package app.garvarex.client;

import app.garvarex.data.model.VoypCallRequest;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CallRequestContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypCallRequest request;

    public CallRequestContinuation(final Function1 callback, final VoypCallRequest request, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.request = request;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new CallRequestContinuation(this.callback, this.request, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((CallRequestContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        // Rethrows only when resumed with a failed kotlin Result; invoke passes Unit, so this
        // passes on a normal launch.
        ResultKt.throwOnFailure(resumeResult);
        // An exception from getCall() or from the callback propagates out of the coroutine.
        this.callback.invoke(this.request.getCall());
        return Unit.INSTANCE;
    }
}
