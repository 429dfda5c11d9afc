/*
 * Tells each registered listener to drop a call, from a coroutine body that does not suspend.
 * invoke copies itself through create and runs invokeSuspend, which walks the registry's listener
 * list in order and calls removeCall with the captured message on each entry.
 */
package app.garvarex.client;

import app.garvarex.ui.home.HomeFragment;

import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class NotifyListenersContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ListenerRegistry registry;
    public final String message;

    public NotifyListenersContinuation(ListenerRegistry registry, String message, Continuation continuation) {
        super(2, continuation);
        this.registry = registry;
        this.message = message;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NotifyListenersContinuation(this.registry, this.message, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        NotifyListenersContinuation continuation = (NotifyListenersContinuation) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        ResultKt.throwOnFailure(resumeResult);
        // The ArrayList iterator is fail-fast, so adding or removing listeners during this loop
        // throws ConcurrentModificationException. Each entry must also be a HomeFragment, or the
        // cast throws ClassCastException.
        Iterator it = this.registry.listeners.iterator();
        while (it.hasNext()) {
            ((HomeFragment) it.next()).removeCall(this.message);
        }
        return Unit.INSTANCE;
    }
}
