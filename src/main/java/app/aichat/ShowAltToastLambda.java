package app.aichat;

import android.widget.Toast;

import app.garvarex.R;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Shows the token_limit toast using config.application, and never suspends.
 */
public final class ShowAltToastLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OpenAiChatService config;

    public ShowAltToastLambda(
            OpenAiChatService openAiChatService,
            Continuation completion
    ) {
        super(2, completion);
        this.config = openAiChatService;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ShowAltToastLambda(this.config, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Runs a fresh copy bound to p2; every copy shares config.
        ShowAltToastLambda lambda =
                (ShowAltToastLambda) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(result);

        // Duration 1 is Toast.LENGTH_LONG; Toast requires a Looper thread, so the dispatcher
        // matters.
        Toast.makeText(this.config.application, R.string.token_limit, 1).show();
        return Unit.INSTANCE;
    }

}
