/*
 * Pulls the list of terms out of a received VoypTerms and passes it to a callback from a coroutine
 * body with no suspension. invoke creates a new instance through create and runs invokeSuspend
 * immediately. The list from getTerms() goes to the callback as returned, with no filtering or
 * error handling here.
 */
package app.garvarex.client;

import app.garvarex.data.model.VoypTerm;
import app.garvarex.data.model.VoypTerms;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TermsContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypTerms response;

    public TermsContinuation(Function1 callback, VoypTerms voypTerms, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.response = voypTerms;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new TermsContinuation(this.callback, this.response, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        TermsContinuation continuation = (TermsContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        // Throws if resumed with a failure result; the Unit passed by invoke is not one, so that
        // path continues.
        ResultKt.throwOnFailure(resumeResult);
        List<VoypTerm> list = this.response.getTerms();
        this.callback.invoke(list);
        return Unit.INSTANCE;
    }
}
