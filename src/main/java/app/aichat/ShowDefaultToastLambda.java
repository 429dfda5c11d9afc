package app.aichat;

import android.widget.Toast;

import app.garvarex.R;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Shows the token_limit toast through service.application, and never suspends.
 */
public final class ShowDefaultToastLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OpenAiChatService service;

    public ShowDefaultToastLambda(
            OpenAiChatService service,
            Continuation completion
    ) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ShowDefaultToastLambda(this.service, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy per call; scope must be a CoroutineScope or the cast throws.
        ShowDefaultToastLambda lambda =
                (ShowDefaultToastLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        ResultKt.throwOnFailure(result);

        // This must run on a thread with a Looper.
        Toast.makeText(this.service.application, R.string.token_limit, Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }

}
