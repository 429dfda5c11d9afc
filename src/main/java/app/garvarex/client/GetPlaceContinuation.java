/*
 * Turns a raw place-lookup result into a place for a callback, inside a coroutine body that runs
 * straight through: invoke copies itself through create and calls invokeSuspend. That step takes
 * the response text from the Result, logs it, decodes it with the client's shared json instance
 * into a VoypPlaceResponse and passes getPlace() on. Any Exception along the way is logged with
 * placeId and becomes a null callback.
 */
package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypPlaceResponse;

import com.github.kittinunf.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class GetPlaceContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result result;
    public final VoypClient client;
    public final Function1 callback;
    public final String placeId;

    public GetPlaceContinuation(Continuation continuation, Result result, Function1 callback, VoypClient voypClient, String placeId) {
        super(2, continuation);
        this.result = result;
        this.client = voypClient;
        this.callback = callback;
        this.placeId = placeId;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The constructor's order differs from the field order: completion comes first and placeId
        // comes last.
        return new GetPlaceContinuation(completion, this.result, this.callback, this.client, this.placeId);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        GetPlaceContinuation continuation = (GetPlaceContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            // A failed Result, or a success value that is not a String, throws here and is caught
            // below.
            String value = (String) this.result.get();
            Log.i("VoypClient", "place response:\n" + value);
            VoypPlaceResponse placeResponse = this.client.json.decodeFromString(VoypPlaceResponse.Companion.serializer(), value);
            this.callback.invoke(placeResponse.getPlace());
        } catch (Exception e) {
            Log.e("VoypClient", "Error retrieving place " + this.placeId, e);
            this.callback.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
