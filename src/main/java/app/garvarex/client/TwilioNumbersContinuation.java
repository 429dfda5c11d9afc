/*
 * Decodes an available-numbers response for a search from a raw result and passes the whole
 * decoded object to a callback, inside a coroutine body that runs without suspending. invoke
 * builds a copy through create and calls invokeSuspend. That step reads the response text, logs it
 * with the search term, decodes it with the client's json into VoypAvailableNumbersResponse and
 * hands it on. Any Exception is logged and turns into a null callback.
 */
package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypAvailableNumbersResponse;

import com.github.kittinunf.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TwilioNumbersContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result result;
    public final String search;
    public final VoypClient client;
    public final Function1 onComplete;

    public TwilioNumbersContinuation(Continuation continuation, Result result, Function1 callback, VoypClient voypClient, String search) {
        super(2, continuation);
        this.result = result;
        this.search = search;
        this.client = voypClient;
        this.onComplete = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // create follows the constructor's layout, with completion first and search last.
        return new TwilioNumbersContinuation(completion, this.result, this.onComplete, this.client, this.search);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        TwilioNumbersContinuation continuation = (TwilioNumbersContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            String value = (String) this.result.get();
            Log.i("VoypClient", "twilio numbers for " + this.search + ":\n" + value);
            VoypAvailableNumbersResponse twilioNumbers = this.client.json.decodeFromString(VoypAvailableNumbersResponse.Companion.serializer(), value);
            // Unlike the place lookups, this passes the full response object rather than one field
            // of it.
            this.onComplete.invoke(twilioNumbers);
        } catch (Exception e) {
            Log.e("VoypClient", "Error fetching twilio numbers", e);
            this.onComplete.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
