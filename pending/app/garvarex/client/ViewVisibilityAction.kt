package app.garvarex.client

import android.view.View
import app.garvarex.MainActivity
import app.garvarex.R

class ViewVisibilityAction private constructor(
    private val kind: Int,
    private val showLogo: Boolean,
    private val source: Any
) : () -> Any {
    /**
     * This constructor always passes true as the flag.
     */
    constructor(source: x3.B_2) : this(1, true, source)
    constructor(showLogo: Boolean, activity: MainActivity) : this(0, showLogo, activity)

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                // Kind 0 only ever hides the community section, never shows it. Unit satisfies the
                // () -> Any type.
                if (!showLogo) {
                    val view = (source as MainActivity).findViewById<View>(R.id.community_section)
                    view.visibility = View.GONE
                }
                return Unit
            }

            else -> return t3.i_2(source as u3.A_2, showLogo)
        }
    }
}
