/*
 * Coroutine body that reports a boolean to the call manager's listener through onMuteChanged. The
 * listener field is read when the body runs, so one removed beforehand is skipped; with no
 * listener the body does nothing.
 */
package app.garvarex.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class NotifyFlagContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CallManager service;
    public final boolean enabled;

    public NotifyFlagContinuation(final CallManager service, final boolean enabled, final Continuation completion) {
        super(2, completion);
        this.service = service;
        this.enabled = enabled;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        // Copies the manager reference and the flag value into a new instance bound to the given
        // completion.
        return new NotifyFlagContinuation(this.service, this.enabled, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((NotifyFlagContinuation)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        final TwilioCallListener listener = this.service.callListener;
        if (listener != null) {
            // The flag captured at construction is passed unchanged; an exception from the
            // listener escapes the coroutine.
            listener.onMuteChanged(this.enabled);
        }
        return Unit.INSTANCE;
    }
}
