/*
 * Extracts the prompt text from a received VoypPromptResponse and gives it to a callback, running
 * as a coroutine body that never suspends. invoke creates a fresh copy through create and executes
 * invokeSuspend directly. Only the prompt string reaches the callback; the rest of the response is
 * not passed on.
 */
package app.garvarex.client;

import app.garvarex.data.model.VoypPromptResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PromptContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypPromptResponse response;

    public PromptContinuation(Function1 callback, VoypPromptResponse voypPromptResponse, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.response = voypPromptResponse;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PromptContinuation(this.callback, this.response, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        PromptContinuation continuation = (PromptContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        // Throws when the resume value is a failure result; the Unit supplied by invoke is not
        // one.
        ResultKt.throwOnFailure(resumeResult);
        String prompt = this.response.getPrompt();
        this.callback.invoke(prompt);
        return Unit.INSTANCE;
    }
}
