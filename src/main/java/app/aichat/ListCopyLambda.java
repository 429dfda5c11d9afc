package app.aichat;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Passes callback a mutable copy of state.loadedVoices, taken when the body runs.
 */
public final class ListCopyLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function1 callback;

    public final OpenAiTtsService state;

    public ListCopyLambda(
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
        return new ListCopyLambda(this.callback, this.state, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy per call; every copy shares the same state.
        ListCopyLambda lambda = (ListCopyLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        ResultKt.throwOnFailure(result);

        // Edits to the copy do not reach loadedVoices, and later changes to loadedVoices do not
        // reach the copy.
        this.callback.invoke(CollectionsKt.toMutableList(this.state.loadedVoices));
        return Unit.INSTANCE;
    }

}
