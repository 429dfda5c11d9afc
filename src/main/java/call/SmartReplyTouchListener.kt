package call

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.garvarex.ui.call.CallActivity

class SmartReplyTouchListener(activity: CallActivity, textView: TextView) : View.OnTouchListener {
    // Override of "On Touch" method. Will indicate that this is a primary/sole listener and
    // will call methods from GestureDetector.SimpleOnGestureListener
    private val gestureDetector: GestureDetector = GestureDetector(
        activity.app,
        SmartReplyGestureListener(activity, textView)
    )

    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(motionEvent)
        // Returning true consumes every event. The detector then sees the whole sequence, and the
        // view's own click handling never runs.
        return true
    }
}
