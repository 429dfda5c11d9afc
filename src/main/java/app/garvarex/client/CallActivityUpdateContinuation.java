/*
 * Coroutine body that forwards a peer name and number to the call screen through sendMessageAsync,
 * passing true as the flag. The call manager's callScreen field is read when the body runs, not
 * when the coroutine is built, so a screen set or cleared in between is what counts. With no
 * screen set, the body does nothing and returns Unit.
 */
package app.garvarex.client;

import app.garvarex.ui.call.CallActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CallActivityUpdateContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CallManager service;
    public final String peerName;
    public final String peerNumber;

    public CallActivityUpdateContinuation(final CallManager service, final String peerName, final String peerNumber, final Continuation completion) {
        super(2, completion);
        this.service = service;
        this.peerName = peerName;
        this.peerNumber = peerNumber;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        // Copies the manager reference and both peer strings into a new instance bound to the
        // given completion.
        return new CallActivityUpdateContinuation(this.service, this.peerName, this.peerNumber, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((CallActivityUpdateContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        final CallHost callScreen = this.service.callScreen;
        // A non-null host must be a CallActivity, or the cast below throws ClassCastException out
        // of the coroutine.
        if (callScreen != null) {
            ((CallActivity)callScreen).sendMessageAsync(this.peerName, this.peerNumber, true);
        }
        return Unit.INSTANCE;
    }
}
