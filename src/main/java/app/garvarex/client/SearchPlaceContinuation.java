/*
 * Resolves a single place by name and city from a raw search result and reports it to a callback,
 * inside a coroutine body that never suspends. invoke copies itself via create and runs
 * invokeSuspend. That step reads the response text, logs it, decodes it with the client's json
 * into a VoypPlaceResponse and passes getPlace() to onComplete. On any Exception it logs the place
 * name and city and calls onComplete with null.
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

public final class SearchPlaceContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result result;
    public final VoypClient client;
    public final Function1 onComplete;
    public final String placeName;
    public final String city;

    public SearchPlaceContinuation(Result result, VoypClient voypClient, Function1 callback, String placeName, String city, Continuation continuation) {
        super(2, continuation);
        this.result = result;
        this.client = voypClient;
        this.onComplete = callback;
        this.placeName = placeName;
        this.city = city;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SearchPlaceContinuation(this.result, this.client, this.onComplete, this.placeName, this.city, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SearchPlaceContinuation continuation = (SearchPlaceContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            // A failed Result, a non-String value or text that does not decode as
            // VoypPlaceResponse all end in the catch below.
            String value = (String) this.result.get();
            // This log text is the same as SearchPlacesContinuation's, so the two kinds of call
            // cannot be told apart in the log.
            Log.i("VoypClient", "search places response:\n" + value);
            VoypPlaceResponse placeResponse = this.client.json.decodeFromString(VoypPlaceResponse.Companion.serializer(), value);
            this.onComplete.invoke(placeResponse.getPlace());
        } catch (Exception e) {
            Log.e("VoypClient", "Error searching place " + this.placeName + " in " + this.city, e);
            this.onComplete.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
