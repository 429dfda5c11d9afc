/*
 * Coroutine body that delivers the user from an already-received VoypUserResponse to a callback
 * and never suspends. invoke makes a fresh instance through create and runs invokeSuspend on it
 * directly, which reads response.getUser() and passes that value to the callback once.
 */
package app.garvarex.client;

import app.garvarex.data.model.VoypUser;
import app.garvarex.data.model.VoypUserResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CurrentUserContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final VoypUserResponse response;

    public CurrentUserContinuation(Function1 callback, VoypUserResponse voypUserResponse, Continuation continuation) {
        // Arity 2 matches the (scope, continuation) pair that invoke accepts.
        super(2, continuation);
        this.callback = callback;
        this.response = voypUserResponse;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CurrentUserContinuation(this.callback, this.response, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CurrentUserContinuation continuation = (CurrentUserContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        // Rethrows if resumed with a failure result; invoke passes Unit, so this does not throw on
        // that path.
        ResultKt.throwOnFailure(resumeResult);
        VoypUser user = this.response.getUser();
        this.callback.invoke(user);
        return Unit.INSTANCE;
    }
}
