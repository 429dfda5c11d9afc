/*
 * Hides a view once its animation ends, with INVISIBLE keeping its layout space and GONE releasing
 * it.
 */
package app.garvarex.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideAnimatorListener(
    val view: View,
    val useInvisible: Boolean,
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = if (useInvisible) View.INVISIBLE else View.GONE
    }
}
