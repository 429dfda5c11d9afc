/*
 * Coroutine body that delivers the calls list from a VoypCallsRequest to a two-argument callback,
 * passing null as the second argument. ErrorContinuation calls a Function2 the other way round,
 * with null first and a throwable second.
 */
package app.garvarex.client;

import app.garvarex.data.model.VoypCallsRequest;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CallsListContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 callback;
    public final VoypCallsRequest request;

    public CallsListContinuation(final Function2 callback, final VoypCallsRequest request, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.request = request;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new CallsListContinuation(this.callback, this.request, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((CallsListContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // getCalls() is passed without a null check, and any exception from it or from the
        // callback escapes the coroutine.
        this.callback.invoke(this.request.getCalls(), null);
        return Unit.INSTANCE;
    }
}
