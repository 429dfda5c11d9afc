/*
 * Coroutine body bound to one call screen and one replies list. create copies both references into
 * a fresh instance, invoke builds that instance and runs invokeSuspend straight through on the
 * calling thread, and invokeSuspend checks the incoming result before the update.
 */
package call;

import app.garvarex.ui.call.CallActivity;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that passes the stored replies list to CallActivity.updateSmartReplies.
 */
public final class ShowSmartRepliesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CallActivity activity;
   public final List replies;

   public ShowSmartRepliesCoroutine(CallActivity activity, List replies, Continuation completion) {
      super(2, completion);
      this.activity = activity;
      this.replies = replies;
   }

   public final Continuation create(Object value, Continuation completion) {
      // The new instance shares the same activity and list references.
      Continuation continuation = (Continuation)(new ShowSmartRepliesCoroutine(this.activity, this.replies, completion));
      return continuation;
   }

   /**
    * Runs the new instance at once without suspending and always returns Unit.
    */
   public final Object invoke(Object scope, Object completion) {
      // The scope is cast but create ignores it, because the body needs nothing from the scope.
      ShowSmartRepliesCoroutine coroutine = (ShowSmartRepliesCoroutine)this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   public final Object invokeSuspend(Object suspended) {
      CoroutineSingletons suspendedMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
      // If the result passed in is a failure, this rethrows its exception and the replies are
      // never shown; invoke always passes Unit, so a run started there goes on to the update.
      ResultKt.throwOnFailure(suspended);
      CallActivity.updateSmartReplies(this.activity, this.replies);
      return Unit.INSTANCE;
   }
}
