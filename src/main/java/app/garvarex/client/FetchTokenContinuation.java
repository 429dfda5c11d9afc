/*
 * Coroutine body that passes the success value of a captured result straight to a one-argument
 * callback. A failed result makes get() throw; that exception is logged and the callback gets null
 * instead.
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

public final class FetchTokenContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final Result result;

    public FetchTokenContinuation(final Continuation completion, final Result result, final Function1 callback) {
        super(2, completion);
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new FetchTokenContinuation(completion, this.result, this.callback);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((FetchTokenContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            // The value goes out without any cast or decoding. Since this call is inside the try,
            // an exception from the callback also leads to a second call with null.
            this.callback.invoke(this.result.get());
        }
        catch (Exception ex) {
            Log.e("VoypClient", "Error fetching token", ex);
            this.callback.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
