/*
 * Coroutine body that delivers one captured chat message to a two-argument callback, always with
 * null as the second argument. A callback shaped as (value, error) therefore sees a result with no
 * error. The message is fixed at construction, and the body never suspends.
 */
package app.aichat;

import com.aallam.openai.api.chat.ChatMessage;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ChatMessageCallbackLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 callback;
    public final ChatMessage message;

    public ChatMessageCallbackLambda(
            Function2 callback,
            ChatMessage message,
            Continuation completion
    ) {
        super(2, completion);
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ChatMessageCallbackLambda(this.callback, this.message, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy bound to completion; every copy shares the same message.
        ChatMessageCallbackLambda lambda =
                (ChatMessageCallbackLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // A failed resume result is rethrown, and the message is not delivered in that case.
        ResultKt.throwOnFailure(result);

        // The second argument is always null. The callback's return value is dropped.
        this.callback.invoke(this.message, null);
        return Unit.INSTANCE;
    }
}
