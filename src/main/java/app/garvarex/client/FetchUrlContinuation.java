/*
 * Delivers the outcome of a URL fetch to a callback from a coroutine body that never suspends:
 * invoke builds a copy with create and runs invokeSuspend, which unwraps the captured Result. A
 * success value goes to onComplete as is; a failure is logged under tag VoypClient with the URL
 * and reported as null.
 */
package app.garvarex.client;

import android.util.Log;

import com.github.kittinunf.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FetchUrlContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 onComplete;
    public final Result result;
    public final String url;

    public FetchUrlContinuation(Function1 callback, Result result, String url, Continuation continuation) {
        super(2, continuation);
        this.onComplete = callback;
        this.result = result;
        this.url = url;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchUrlContinuation(this.onComplete, this.result, this.url, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        FetchUrlContinuation continuation = (FetchUrlContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            // result.get() returns the success value or throws the stored error; if onComplete
            // itself throws an Exception here, the catch calls it again with null.
            this.onComplete.invoke(this.result.get());
        } catch (Exception e) {
            Log.e("VoypClient", "Error fetching url " + this.url, e);
            this.onComplete.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
