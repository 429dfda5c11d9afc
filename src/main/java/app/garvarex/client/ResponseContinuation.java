/*
 * Hands a received VoypResponse, unchanged, to a callback from a coroutine body with no suspension
 * points. invoke clones the lambda with create, bound to the given completion, and runs
 * invokeSuspend, which checks the resume value and calls the callback once.
 */
package app.garvarex.client;

import app.garvarex.data.model.VoypResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ResponseContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypResponse response;

    /**
     * The continuation argument links this body to its caller's coroutine; callback and response
     * are kept for the copy made by create.
     */
    public ResponseContinuation(Function1 callback, VoypResponse voypResponse, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.response = voypResponse;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ResponseContinuation(this.callback, this.response, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ResponseContinuation continuation = (ResponseContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        this.callback.invoke(this.response);
        return Unit.INSTANCE;
    }
}
