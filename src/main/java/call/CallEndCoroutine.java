package call;

import app.garvarex.ui.call.CallActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that hides the call screen's progress indicator.
 */
public final class CallEndCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CallActivity activity;

   public CallEndCoroutine(CallActivity activity, Continuation completion) {
      super(2, completion);
      this.activity = activity;
   }

   public final Continuation create(Object value, Continuation completion) {
      // Each start gets a new instance bound to the same activity.
      return (Continuation)(new CallEndCoroutine(this.activity, completion));
   }

   /**
    * Runs the new instance straight through without suspending, so it always returns Unit.
    */
   public final Object invoke(Object scope, Object completion) {
      CallEndCoroutine coroutine = (CallEndCoroutine)this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object suspended) {
      CoroutineSingletons suspendedMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(suspended);
      this.activity.setProgressVisible(false);
      return Unit.INSTANCE;
   }
}
