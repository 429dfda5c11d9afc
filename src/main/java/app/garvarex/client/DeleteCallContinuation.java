/*
 * Coroutine body that passes an already decoded VoypDeleteCallResponse to a one-argument callback.
 * The response and callback are fixed at construction and carried into each copy made by create,
 * and the body runs once without suspending.
 */
package app.garvarex.client;

import app.garvarex.data.model.VoypDeleteCallResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DeleteCallContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypDeleteCallResponse response;

    public DeleteCallContinuation(final Function1 callback, final VoypDeleteCallResponse response, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new DeleteCallContinuation(this.callback, this.response, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((DeleteCallContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // The response is passed on as stored, null included, with no check; an exception from the
        // callback escapes the coroutine.
        this.callback.invoke(this.response);
        return Unit.INSTANCE;
    }
}
