package app.garvarex.client;

import app.garvarex.data.model.VoypPromptResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Passes the prompt text from an already-decoded response to the callback.
 */
public final class PromptContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 $callback;
    public final VoypPromptResponse $response;

    public PromptContinuation(Function1 callback, VoypPromptResponse voypPromptResponse, Continuation continuation) {
        super(2, continuation);
        this.$callback = callback;
        this.$response = voypPromptResponse;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        return new PromptContinuation(this.$callback, this.$response, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // invoke runs a fresh copy at once and returns Unit.
        PromptContinuation continuation = (PromptContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume rethrows here, so the callback is skipped.
        ResultKt.throwOnFailure(p1);
        // Only the prompt reaches the callback; with no try block, exceptions propagate.
        String prompt = this.$response.getPrompt();
        this.$callback.invoke((Object) prompt);
        return Unit.INSTANCE;
    }
}
