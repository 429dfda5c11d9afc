/*
 * Hides the community section of MainActivity when showLogo is false and changes nothing when it
 * is true; it returns Unit either way. The only public constructor sets kind 0, and every kind
 * runs the same branch.
 */
package app.garvarex.client

import android.view.View
import app.garvarex.MainActivity
import app.garvarex.R

class ViewVisibilityAction private constructor(
    private val kind: Int,
    private val showLogo: Boolean,
    private val source: Any
) : () -> Any {
    constructor(showLogo: Boolean, activity: MainActivity) : this(0, showLogo, activity)

    override fun invoke(): Any {
        when (kind) {
            else -> {
                if (!showLogo) {
                    val view = (source as MainActivity).findViewById<View>(R.id.community_section)
                    view.visibility = View.GONE
                }
                return Unit
            }
        }
    }
}
