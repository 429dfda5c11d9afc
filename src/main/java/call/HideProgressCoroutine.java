/*
 * A hand-built Kotlin suspend lambda that hides the activity's progress indicator: invoke makes a
 * fresh copy bound to the same activity through create, then runs its body once with Unit. The
 * body never suspends, so invoke returns Unit directly.
 */
package call;

import app.garvarex.ui.call.CallActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class HideProgressCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CallActivity activity;

   public HideProgressCoroutine(CallActivity activity, Continuation completion) {
      super(2, completion);
      this.activity = activity;
   }

   public final Continuation create(Object value, Continuation completion) {
      return new HideProgressCoroutine(this.activity, completion);
   }

   public final Object invoke(Object scope, Object completion) {
      HideProgressCoroutine coroutine = (HideProgressCoroutine)this.create(scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object suspended) {
      // A failed Result passed in is rethrown here, before the UI is touched.
      ResultKt.throwOnFailure(suspended);
      this.activity.setProgressVisible(false);
      return Unit.INSTANCE;
   }
}
