package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypPlacesResponse;

import com.github.kittinunf.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Decodes a place-list reply and passes the list to onComplete, or null on failure.
 */
public final class SearchPlacesContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result $result;
    public final VoypClient this$0;
    public final Function1 $onComplete;
    public final String $query;

    public SearchPlacesContinuation(Continuation continuation, Result result, Function1 callback, VoypClient voypClient, String str) {
        super(2, continuation);
        this.$result = result;
        this.this$0 = voypClient;
        this.$onComplete = callback;
        this.$query = str;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        // Captured values go into the new instance in constructor order.
        return new SearchPlacesContinuation(completion, this.$result, this.$onComplete, this.this$0, this.$query);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        SearchPlacesContinuation continuation = (SearchPlacesContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        Function1 $onComplete;
        $onComplete = this.$onComplete;
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        try {
            String value = (String) this.$result.get();
            // The raw body is logged before decoding, so a bad reply still shows up.
            Log.i("VoypClient", "search places response:\n" + value);
            VoypPlacesResponse placesResponse = (VoypPlacesResponse) this.this$0.scope.decodeFromString(VoypPlacesResponse.Companion.serializer(), value);
            // Only the list is passed on; the rest of the response is dropped.
            $onComplete.invoke(placesResponse.getPlaces());
        } catch (Exception e) {
            Log.e("VoypClient", "Error search places " + this.$query, e);
            $onComplete.invoke((Object) null);
        }
        return Unit.INSTANCE;
    }
}
