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
 * Decodes a place response and passes its place to the callback, or null on failure.
 */
public final class GetPlaceContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result $result;
    public final VoypClient this$0;
    public final Function1 $callback;
    public final String $placeId;

    public GetPlaceContinuation(Continuation continuation, Result result, Function1 callback, VoypClient voypClient, String str) {
        super(2, continuation);
        this.$result = result;
        this.this$0 = voypClient;
        this.$callback = callback;
        this.$placeId = str;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        // Every captured value goes into the new instance in constructor order.
        return new GetPlaceContinuation(completion, this.$result, this.$callback, this.this$0, this.$placeId);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        GetPlaceContinuation continuation = (GetPlaceContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        Function1 $callback;
        $callback = this.$callback;
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        try {
            String value = (String) this.$result.get();
            // The raw body is logged before decoding, so a bad reply still shows up.
            Log.i("VoypClient", "place response:\n" + value);
            VoypPlaceResponse placeResponse = (VoypPlaceResponse) this.this$0.scope.decodeFromString(VoypPlaceResponse.Companion.serializer(), value);
            // Only the place is passed on; the rest of the response is dropped.
            $callback.invoke(placeResponse.getPlace());
        } catch (Exception e) {
            Log.e("VoypClient", "Error retrieving place " + this.$placeId, e);
            $callback.invoke((Object) null);
        }
        return Unit.INSTANCE;
    }
}
