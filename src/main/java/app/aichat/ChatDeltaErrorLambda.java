/*
 * Coroutine body that hands a captured chat delta and error to a two-argument callback in one
 * call. Both values are fixed at construction and shared by every copy that create makes. Neither
 * is checked for null here, and the callback decides what the pair means.
 */
package app.aichat;

import com.aallam.openai.api.chat.ChatDelta;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ChatDeltaErrorLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 callback;
    public final ChatDelta delta;
    public final Throwable error;

    public ChatDeltaErrorLambda(
            Function2 callback,
            ChatDelta delta,
            Throwable error,
            Continuation completion
    ) {
        super(2, completion);
        this.callback = callback;
        this.delta = delta;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ChatDeltaErrorLambda(this.callback, this.delta, this.error, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy bound to completion; scope must be a CoroutineScope or the cast throws.
        ChatDeltaErrorLambda lambda =
                (ChatDeltaErrorLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // A failed resume result is rethrown here, and the callback is skipped in that case.
        ResultKt.throwOnFailure(result);

        // The callback's return value is discarded, and the body always completes with Unit.
        this.callback.invoke(this.delta, this.error);
        return Unit.INSTANCE;
    }

}
