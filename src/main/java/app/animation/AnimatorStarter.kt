/*
 * Runs the assigned AnimatorSet for one second with an accelerating interpolator; animatorSet must
 * be set before animate() is called, or access throws.
 */
package app.animation

import android.animation.AnimatorSet
import android.view.animation.AccelerateInterpolator

class AnimatorStarter() {

    lateinit var animatorSet: AnimatorSet

    fun animate() {
        animatorSet.setDuration(1000)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.start()
    }

}
