package app.garvarex.client;

import app.garvarex.data.model.VoypPromptResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Passes only the prompt from an already decoded response to the callback. No decoding or error
 * handling happens here.
 */
public final class PromptContinuation2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypPromptResponse response;

    public PromptContinuation2(final Function1 callback, final VoypPromptResponse response, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        return new PromptContinuation2(this.callback, this.response, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((PromptContinuation2)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // response is used without a null check, so it must be non-null when this coroutine is
        // built.
        this.callback.invoke(this.response.getPrompt());
        return Unit.INSTANCE;
    }
}
