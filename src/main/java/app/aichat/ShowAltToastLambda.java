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
 * Shows the token_limit toast using service.application, and never suspends.
 */
public final class ShowAltToastLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OpenAiChatService service;

    public ShowAltToastLambda(
            OpenAiChatService service,
            Continuation completion
    ) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ShowAltToastLambda(this.service, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy bound to completion; every copy shares service.
        ShowAltToastLambda lambda =
                (ShowAltToastLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        ResultKt.throwOnFailure(result);

        // Toast requires a Looper thread, so the dispatcher
        // matters.
        Toast.makeText(this.service.application, R.string.token_limit, Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }

}
