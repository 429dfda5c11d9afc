/*
 * Coroutine body that finishes an account-deletion request by reading the result's response
 * string, logging it, decoding it as a VoypDeleteAccountResponse with the client's JSON instance
 * and passing the decoded object to the callback. A failed result makes get() throw, which, like a
 * decoding error, is logged and reported as a null callback argument.
 */
package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypDeleteAccountResponse;

import com.github.kittinunf.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DeleteAccountContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result result;
    public final VoypClient client;
    public final Function1 callback;

    public DeleteAccountContinuation(final Result result, final VoypClient voypClient, final Function1 callback, final Continuation completion) {
        super(2, completion);
        this.result = result;
        this.client = voypClient;
        this.callback = callback;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new DeleteAccountContinuation(this.result, this.client, this.callback, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((DeleteAccountContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            // get() returns the success value or throws the stored error; the cast assumes the
            // success value is a String.
            final String s = (String)this.result.get();
            Log.i("VoypClient", "delete:\n" + s);
            // Because this call is inside the try, an exception thrown by the callback is caught
            // and followed by a second callback call with null.
            this.callback.invoke(this.client.json.decodeFromString(VoypDeleteAccountResponse.Companion.serializer(), s));
        }
        catch (Exception ex) {
            Log.e("VoypClient", "Error deleting account", ex);
            // Null is the only failure signal the callback receives; the exception itself is only
            // logged.
            this.callback.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
