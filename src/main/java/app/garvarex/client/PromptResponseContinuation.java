/*
 * Coroutine body that extracts the prompt from a captured VoypPromptResponse and passes it to a
 * one-argument callback. The response and callback are fixed at construction and carried over by
 * create, and the body runs once without suspending.
 */
package app.garvarex.client;

import app.garvarex.data.model.VoypPromptResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PromptResponseContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypPromptResponse response;

    public PromptResponseContinuation(final Function1 callback, final VoypPromptResponse response, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new PromptResponseContinuation(this.callback, this.response, continuation);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((PromptResponseContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // The response is dereferenced without a null check, so a null response throws here;
        // whatever getPrompt() returns, null included, reaches the callback.
        this.callback.invoke(this.response.getPrompt());
        return Unit.INSTANCE;
    }
}
