/*
 * Unwraps a byte-array Result and gives the bytes to a callback, inside a coroutine body that runs
 * without suspending: invoke copies itself via create and runs invokeSuspend. On success it logs
 * the array length under tag VoypClient before the call; on any Exception it logs the error and
 * the callback gets null instead.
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

public final class SayAudioContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result result;
    public final Function1 onComplete;

    public SayAudioContinuation(Continuation continuation, Result result, Function1 callback) {
        super(2, continuation);
        this.result = result;
        this.onComplete = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SayAudioContinuation(completion, this.result, this.onComplete);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SayAudioContinuation continuation = (SayAudioContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            // Throws for a failed Result or a non-byte[] value; if onComplete throws an Exception
            // after success, the catch calls it again with null.
            byte[] value = (byte[]) this.result.get();
            Log.i("VoypClient", "say response size " + value.length);
            this.onComplete.invoke(value);
        } catch (Exception e) {
            Log.e("VoypClient", "Error say error", e);
            this.onComplete.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
