package app.garvarex.client;

import android.util.Log;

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
 * Passes the audio bytes to onComplete, or null on any failure.
 */
public final class SayAudioContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result $result;
    public final Function1 $onComplete;

    public SayAudioContinuation(Continuation continuation, Result result, Function1 callback) {
        super(2, continuation);
        this.$result = result;
        this.$onComplete = callback;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        // Carries the result and callback into the new instance in constructor order.
        return new SayAudioContinuation(completion, this.$result, this.$onComplete);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        SayAudioContinuation continuation = (SayAudioContinuation) create((CoroutineScope) p1, (Continuation) p2);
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
            byte[] value = (byte[]) this.$result.get();
            // An empty body logs size 0 and is still passed on; a null value throws here and ends
            // in a null callback.
            Log.i("VoypClient", "say response size " + value.length);
            $onComplete.invoke(value);
        } catch (Exception e) {
            Log.e("VoypClient", "Error say error", e);
            $onComplete.invoke((Object) null);
        }
        return Unit.INSTANCE;
    }
}
