package app.garvarex.client;

import app.garvarex.ui.home.HomeFragment;

import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Asks each registered listener to remove the call named by message.
 */
public final class NotifyListenersContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ListenerRegistry registry;
    public final String $message;

    public NotifyListenersContinuation(ListenerRegistry registry, String str, Continuation continuation) {
        super(2, continuation);
        this.registry = registry;
        this.$message = str;
    }

    @Override
    public final Continuation create(Object p1, Continuation completion) {
        return new NotifyListenersContinuation(this.registry, this.$message, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        NotifyListenersContinuation continuation = (NotifyListenersContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume rethrows before any listener is touched.
        ResultKt.throwOnFailure($result);
        // ArrayList iterators are fail-fast, so changing listeners during this loop throws
        // ConcurrentModificationException.
        Iterator it = this.registry.listeners.iterator();
        while (it.hasNext()) {
            ((HomeFragment) ((FragmentListener) it.next())).removeCall(this.$message);
        }
        return Unit.INSTANCE;
    }
}
