/*
 * Coroutine body that asks the conversation listener to start the copilot. It passes a text and a
 * flag that is true when message is null, empty or whitespace only. The listener is read from
 * owner at run time, and the call is skipped when it is null. The message itself is never passed
 * on; only its blankness is.
 */
package app.aichat;

import app.garvarex.client.ConversationHandler;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class StreamBlankCheckLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final OpenAiConversation owner;

    /**
     * Passed to startCopilot unchanged, whatever the message holds.
     */
    public final String text;

    public final String message;

    public StreamBlankCheckLambda(
            OpenAiConversation conversation,
            String text,
            String message,
            Continuation completion
    ) {
        super(2, completion);
        this.owner = conversation;
        this.text = text;
        this.message = message;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StreamBlankCheckLambda(this.owner, this.text, this.message, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy per call; scope must be a CoroutineScope or the cast throws.
        StreamBlankCheckLambda lambda = (StreamBlankCheckLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // A failed resume result is rethrown, and the copilot is not started in that case.
        ResultKt.throwOnFailure(result);

        ConversationHandler conversationHandler = this.owner.listener;
        if (conversationHandler != null) {
            String message = this.message;
            // Example: message "hi" gives false, "  " gives true, and null gives true without
            // calling isBlank, because of the short-circuit.
            Boolean blank = message == null || StringsKt.isBlank(message);
            conversationHandler.startCopilot(this.text, blank);
        }
        return Unit.INSTANCE;
    }

}
