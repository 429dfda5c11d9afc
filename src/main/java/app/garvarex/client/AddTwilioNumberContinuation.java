/*
 * Coroutine body that finishes an add-number request by reading the captured result's response
 * string, logging it with the number, decoding it as a VoypResponse with the client's JSON
 * instance and passing the decoded object to the callback. If get() throws on a failed result, or
 * decoding fails, the error is logged and the callback gets null. The body never suspends, so one
 * invokeSuspend pass completes it.
 */
package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypResponse;

import com.github.kittinunf.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class AddTwilioNumberContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result result;
    public final String number;
    public final VoypClient client;
    public final Function1 callback;

    public AddTwilioNumberContinuation(final Continuation completion, final Result result, final Function1 callback, final VoypClient voypClient, final String number) {
        super(2, completion);
        this.result = result;
        this.number = number;
        this.client = voypClient;
        this.callback = callback;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        // Makes a fresh instance bound to the new completion, carrying over the same result,
        // callback, client and number; the value argument is ignored.
        return new AddTwilioNumberContinuation(completion, this.result, this.callback, this.client, this.number);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        // Entry point used when launched: builds a bound copy and runs its body at once with Unit
        // as the resume value.
        return ((AddTwilioNumberContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            final String s = (String)this.result.get();
            Log.i("VoypClient", "twilio add number " + this.number + ":\n" + s);
            // This callback call is inside the try, so an exception it throws is caught and the
            // callback is then called a second time with null.
            this.callback.invoke(this.client.json.decodeFromString(VoypResponse.Companion.serializer(), s));
        }
        catch (Exception ex) {
            Log.e("VoypClient", "Error add twilio number " + this.number, ex);
            this.callback.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
