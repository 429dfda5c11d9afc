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
 * Shows the token_limit toast with the application context held by config.
 */
public final class ShowToastLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OpenAiChatService config;

    public ShowToastLambda(
            OpenAiChatService openAiChatService,
            Continuation completion
    ) {
        super(2, completion);
        this.config = openAiChatService;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ShowToastLambda(this.config, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Runs a fresh copy per call; the body never suspends.
        ShowToastLambda lambda = (ShowToastLambda) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(result);

        // Duration 1 is Toast.LENGTH_LONG; Toast needs a thread with a Looper, so this must run on
        // one.
        Toast.makeText(this.config.application, R.string.token_limit, 1).show();
        return Unit.INSTANCE;
    }
}
