/*
 * Reports the text of a received VoypTranslateResponse to a callback, as a coroutine body that
 * finishes in one pass. invoke clones itself with create and runs invokeSuspend, which reads
 * getText() and passes only that string on. The response object itself stays with this instance.
 */
package app.garvarex.client;

import app.garvarex.data.model.VoypTranslateResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TranslateContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 onComplete;
    public final VoypTranslateResponse result;

    public TranslateContinuation(Function1 callback, VoypTranslateResponse voypTranslateResponse, Continuation continuation) {
        super(2, continuation);
        this.onComplete = callback;
        this.result = voypTranslateResponse;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The copy shares onComplete and result; value is unused and only the completion differs
        // between instances.
        return new TranslateContinuation(this.onComplete, this.result, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        TranslateContinuation continuation = (TranslateContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        String text = this.result.getText();
        this.onComplete.invoke(text);
        return Unit.INSTANCE;
    }
}
