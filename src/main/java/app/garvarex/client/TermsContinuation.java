package app.garvarex.client;

import app.garvarex.data.model.VoypTerm;
import app.garvarex.data.model.VoypTerms;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Passes the term list from an already-decoded response to the callback.
 */
public final class TermsContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 $callback;
    public final VoypTerms $response;

    public TermsContinuation(Function1 callback, VoypTerms voypTerms, Continuation continuation) {
        super(2, continuation);
        this.$callback = callback;
        this.$response = voypTerms;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        return new TermsContinuation(this.$callback, this.$response, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // invoke runs a fresh copy at once and returns Unit.
        TermsContinuation continuation = (TermsContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume rethrows here, so the callback is skipped.
        ResultKt.throwOnFailure(p1);
        // Only the list reaches the callback; with no try block, exceptions propagate.
        List<VoypTerm> list = this.$response.getTerms();
        this.$callback.invoke((Object) list);
        return Unit.INSTANCE;
    }
}
