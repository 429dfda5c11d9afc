/*
 * Decodes a list of places from a raw search result for a query and passes it to a callback, in a
 * coroutine body that runs straight through. invoke builds a copy with create and calls
 * invokeSuspend. That step logs the response text, decodes it with the client's json into a
 * VoypPlacesResponse and passes getPlaces() on. Errors are logged with the query and reported as
 * null.
 */
package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypPlacesResponse;

import com.github.kittinunf.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SearchPlacesContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result result;
    public final VoypClient client;
    public final Function1 onComplete;
    public final String query;

    /**
     * The parameter order differs from the fields, with completion first and query last; create
     * keeps this order.
     */
    public SearchPlacesContinuation(Continuation continuation, Result result, Function1 callback, VoypClient voypClient, String query) {
        super(2, continuation);
        this.result = result;
        this.client = voypClient;
        this.onComplete = callback;
        this.query = query;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SearchPlacesContinuation(completion, this.result, this.onComplete, this.client, this.query);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SearchPlacesContinuation continuation = (SearchPlacesContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        try {
            String value = (String) this.result.get();
            Log.i("VoypClient", "search places response:\n" + value);
            VoypPlacesResponse placesResponse = this.client.json.decodeFromString(VoypPlacesResponse.Companion.serializer(), value);
            this.onComplete.invoke(placesResponse.getPlaces());
        } catch (Exception e) {
            Log.e("VoypClient", "Error search places " + this.query, e);
            // This null covers every caught failure, from a failed fetch or a non-String value to
            // a decoding error.
            this.onComplete.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
