package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypAvailableNumbersResponse;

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
 * Decodes the available-numbers body and passes it to onComplete, or null on failure.
 */
public final class TwilioNumbersContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result $result;
    public final String $search;
    public final VoypClient this$0;
    public final Function1 $onComplete;

    public TwilioNumbersContinuation(Continuation continuation, Result result, Function1 callback, VoypClient voypClient, String str) {
        super(2, continuation);
        this.$result = result;
        this.$search = str;
        this.this$0 = voypClient;
        this.$onComplete = callback;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        // Carries every captured value into the new instance; arguments follow the constructor's
        // order.
        return new TwilioNumbersContinuation(completion, this.$result, this.$onComplete, this.this$0, this.$search);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        TwilioNumbersContinuation continuation = (TwilioNumbersContinuation) create((CoroutineScope) p1, (Continuation) p2);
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
            // The raw body is logged before decoding, so a malformed reply still reaches the log.
            Log.i("VoypClient", "twilio numbers for " + this.$search + ":\n" + value);
            // Decodes with the client's scope field and the response type's generated serializer.
            VoypAvailableNumbersResponse twilioNumbers = (VoypAvailableNumbersResponse) this.this$0.scope.decodeFromString(VoypAvailableNumbersResponse.Companion.serializer(), value);
            $onComplete.invoke((Object) twilioNumbers);
        } catch (Exception e) {
            Log.e("VoypClient", "Error fetching twilio numbers", e);
            $onComplete.invoke((Object) null);
        }
        return Unit.INSTANCE;
    }
}
