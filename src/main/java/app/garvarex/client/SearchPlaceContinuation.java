package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypPlaceResponse;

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
 * Decodes a single-place search reply and passes its place to onComplete, or null on failure.
 */
public final class SearchPlaceContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result $result;
    public final VoypClient this$0;
    public final Function1 $onComplete;
    public final String $placeName;
    public final String $city;

    public SearchPlaceContinuation(Result result, VoypClient voypClient, Function1 callback, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.$result = result;
        this.this$0 = voypClient;
        this.$onComplete = callback;
        this.$placeName = str;
        this.$city = str2;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        // Every captured value goes into the new instance; this constructor takes the continuation
        // last.
        return new SearchPlaceContinuation(this.$result, this.this$0, this.$onComplete, this.$placeName, this.$city, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        SearchPlaceContinuation continuation = (SearchPlaceContinuation) create((CoroutineScope) p1, (Continuation) p2);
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
            VoypPlaceResponse placeResponse = (VoypPlaceResponse) this.this$0.scope.decodeFromString(VoypPlaceResponse.Companion.serializer(), value);
            // Only the place is passed on; the rest of the response is dropped.
            $onComplete.invoke(placeResponse.getPlace());
        } catch (Exception e) {
            Log.e("VoypClient", "Error searching place " + this.$placeName + " in " + this.$city, e);
            $onComplete.invoke((Object) null);
        }
        return Unit.INSTANCE;
    }
}
