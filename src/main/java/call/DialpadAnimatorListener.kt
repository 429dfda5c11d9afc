/*
 * Hides the dialpad when its animation ends by setting the binding's dialpad view to GONE, while
 * the start, cancel and repeat callbacks are left empty.
 */
package call

import android.animation.Animator
import android.view.View
import app.garvarex.ui.call.CallActivity

class DialpadAnimatorListener(private val activity: CallActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {

    }
    override fun onAnimationEnd(animator: Animator) {
        val binding = this.activity.binding
        binding.dialpad.visibility = View.GONE
    }
    override fun onAnimationCancel(animator: Animator) {

    }
    override fun onAnimationRepeat(animator: Animator) {

    }
}
