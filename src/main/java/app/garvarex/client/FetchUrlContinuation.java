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
 * Coroutine body that passes the fetched value to onComplete, or null on any failure.
 */
public final class FetchUrlContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 $onComplete;
    public final Result $result;
    public final String $url;

    public FetchUrlContinuation(Function1 callback, Result result, String str, Continuation continuation) {
        super(2, continuation);
        this.$onComplete = callback;
        this.$result = result;
        this.$url = str;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        return new FetchUrlContinuation(this.$onComplete, this.$result, this.$url, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh instance bound to the completion and runs it at once; invoke returns Unit
        // whatever the body returns.
        FetchUrlContinuation continuation = (FetchUrlContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        Function1 $onComplete;
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume rethrows here, before get() runs.
        ResultKt.throwOnFailure($result);
        $onComplete = this.$onComplete;
        try {
            $onComplete.invoke(this.$result.get());
        } catch (Exception e) {
            Log.e("VoypClient", "Error fetching url " + this.$url, e);
            $onComplete.invoke((Object) null);
        }
        return Unit.INSTANCE;
    }
}
