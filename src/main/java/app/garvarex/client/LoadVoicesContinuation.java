/*
 * Coroutine body that finishes a voices request by reading the captured result's response string,
 * logging it, decoding it as a VoypVoicesResponse with the client's JSON instance and passing the
 * result to the callback. A failed result or a decoding error is logged, the callback gets null,
 * and the body returns early.
 */
package app.garvarex.client;

import android.util.Log;

import app.garvarex.data.model.VoypVoicesResponse;

import com.github.kittinunf.result.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LoadVoicesContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result result;
    public final VoypClient client;
    public final Function1 callback;

    public LoadVoicesContinuation(final Result result, final VoypClient voypClient, final Function1 callback, final Continuation completion) {
        super(2, completion);
        this.result = result;
        this.client = voypClient;
        this.callback = callback;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new LoadVoicesContinuation(this.result, this.client, this.callback, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((LoadVoicesContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // Declared outside the try so the decoded value survives it; the early return in the catch
        // ensures it is assigned before use below.
        final VoypVoicesResponse voices;
        try {
            final String s = (String)this.result.get();
            Log.i("VoypClient", "voices:\n" + s);
            // get() throws the stored error for a failed result, which lands in the catch below.
            voices = this.client.json.decodeFromString(VoypVoicesResponse.Companion.serializer(), s);
        }
        catch (Exception ex) {
            Log.e("VoypClient", "Error loading voices", ex);
            this.callback.invoke(null);
            // Returns here so the success callback below is not reached after a null has been
            // delivered.
            return Unit.INSTANCE;
        }
        // The callback runs outside the try, so an exception it throws is not reported as a
        // failed request.
        this.callback.invoke(voices);
        return Unit.INSTANCE;
    }
}
