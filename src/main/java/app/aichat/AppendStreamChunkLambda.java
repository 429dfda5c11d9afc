package app.aichat;

import app.garvarex.client.ConversationHandler;
import o.ConversationResult;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Handles one streamed piece: appends it to buffer and passes it on, or ends the stream when text
 * is null.
 */
public final class AppendStreamChunkLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String text;

    public final OpenAiConversation owner;

    public final StringBuilder buffer;

    public final ConversationResult sink;

    public AppendStreamChunkLambda(
            String text,
            OpenAiConversation conversation,
            StringBuilder buffer,
            ConversationResult sink,
            Continuation completion
    ) {
        super(2, completion);
        this.text = text;
        this.owner = conversation;
        this.buffer = buffer;
        this.sink = sink;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AppendStreamChunkLambda(this.text, this.owner, this.buffer, this.sink, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        AppendStreamChunkLambda lambda = (AppendStreamChunkLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        ResultKt.throwOnFailure(result);

        // Example: "Hel", "lo", then null leave buffer as "Hello", with two onSpeechChunk calls
        // and one onFinalResult.
        String chunk = this.text;
        OpenAiConversation conversation = this.owner;
        // A null chunk marks the end of the stream
        if (chunk == null) {
            ConversationHandler conversationHandler = conversation.listener;
            if (conversationHandler != null) {
                // The end marker leaves buffer unchanged.
                conversationHandler.onFinalResult();
            }
        } else {
            // Appended before the listener runs, and even with no listener, so buffer always holds
            // all text received so far.
            this.buffer.append(chunk);
            ConversationHandler conversationHandler = conversation.listener;
            if (conversationHandler != null) {
                conversationHandler.onSpeechChunk(chunk, this.sink);
            }
        }
        return Unit.INSTANCE;
    }

}
