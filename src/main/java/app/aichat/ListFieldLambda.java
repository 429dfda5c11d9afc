package app.aichat;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Passes state.loadedVoices itself, not a copy, so callback shares the service's list.
 */
public final class ListFieldLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function1 callback;

    public final OpenAiTtsService state;

    public ListFieldLambda(
            Function1 callback,
            OpenAiTtsService state,
            Continuation completion
    ) {
        super(2, completion);
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ListFieldLambda(this.callback, this.state, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy per call; every copy shares the same state.
        ListFieldLambda lambda = (ListFieldLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        ResultKt.throwOnFailure(result);

        // The field is read when the body runs, and any change the callback makes lands in
        // loadedVoices.
        this.callback.invoke(this.state.loadedVoices);
        return Unit.INSTANCE;
    }

}
