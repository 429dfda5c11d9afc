package app.garvarex.client;

import app.garvarex.data.model.VoypResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Delivers an already-decoded response object to the callback unchanged.
 */
public final class ResponseContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 $callback;
    public final VoypResponse $response;

    public ResponseContinuation(Function1 callback, VoypResponse voypResponse, Continuation continuation) {
        super(2, continuation);
        this.$callback = callback;
        this.$response = voypResponse;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        return new ResponseContinuation(this.$callback, this.$response, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // invoke runs a fresh copy at once and returns Unit.
        ResponseContinuation continuation = (ResponseContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume rethrows here, so the callback is skipped.
        ResultKt.throwOnFailure(p1);
        // No try block here: an exception from the callback propagates out of the coroutine.
        this.$callback.invoke((Object) this.$response);
        return Unit.INSTANCE;
    }
}
