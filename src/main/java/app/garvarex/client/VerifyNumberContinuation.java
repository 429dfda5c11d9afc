/*
 * Coroutine body that finishes a number-verification request by reading the captured result's
 * response string, logging it, decoding it as a VoypNumberVerificationResponse with the client's
 * JSON instance and passing the result to the callback. A failed result makes get() throw; that
 * exception, like a decoding error, is logged and the callback gets null.
 */
package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypNumberVerificationResponse;

import com.github.kittinunf.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class VerifyNumberContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result result;
    public final VoypClient client;
    public final Function1 callback;

    public VerifyNumberContinuation(final Result result, final VoypClient voypClient, final Function1 callback, final Continuation completion) {
        super(2, completion);
        this.result = result;
        this.client = voypClient;
        this.callback = callback;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new VerifyNumberContinuation(this.result, this.client, this.callback, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((VerifyNumberContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            // The cast assumes a successful result carries a String; a mismatch also ends in the
            // catch.
            final String s = (String)this.result.get();
            Log.i("VoypClient", "verify:\n" + s);
            // Because this call is inside the try, an exception thrown by the callback is caught
            // and followed by a second call with null.
            this.callback.invoke(this.client.json.decodeFromString(VoypNumberVerificationResponse.Companion.serializer(), s));
        }
        catch (Exception ex) {
            Log.e("VoypClient", "Error verifying number", ex);
            // The callback learns only that it failed, through null; the exception details go only
            // to the log.
            this.callback.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
