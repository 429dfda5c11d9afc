/*
 * Handles taps on a smart reply chip. A double tap speaks the chip's text into the call at once,
 * shows progress until CallActionCallback kind 0 hides it, and clears the input, the pending word
 * start and all chips. A single tap puts the text into the input instead. It replaces the word
 * under correction when pendingCount marks one, and otherwise the whole input.
 */
package call

import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.logError
import app.garvarex.util.logEvent

class SmartReplyGestureListener(private val activity: CallActivity, private val textView: TextView) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        activity.app.logEvent("smart_reply_double_tap", null)
        activity.setProgressVisible(true);
        // Each spoken reply gets a fresh random UUID as its utterance id.
        activity.app.callManager.speakText(textView.text.toString(), java.util.UUID.randomUUID().toString(), CallActionCallback(activity, 0));
        activity.binding.input.inputEditText.setText("");
        // Resetting to -1 means a later single tap replaces the whole input and not a word range.
        activity.pendingCount = -1;
        activity.binding.smartReplies.removeAllViews();
        activity.binding.smartRepliesContent.visibility = View.GONE;
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        activity.app.logEvent("smart_reply_tap", null)
        val selectionStart =
            Math.max(activity.binding.input.inputEditText.selectionEnd, 0);
        val selectedText =
            textView.text;
        activity.binding.smartReplies.removeAllViews()
        activity.binding.smartRepliesContent.visibility = View.GONE
        try {
            activity.showInput()
            val pc = activity.pendingCount;
            // pendingCount is the start of the word under correction, set by SuggestionCallback
            // (TextChangeWatcher sets 0, the typed text's start), or -1 when there is none. That
            // range up to the cursor is replaced by the chip. For example, with pendingCount 6 and
            // the cursor at 9, characters 6 to 9 are replaced.
            if (pc >= 0) {
                activity.pendingCount = -1;
                // min and max keep start before end when the cursor sits left of pendingCount. For
                // example, with pendingCount 6 and the cursor at 3, characters 3 to 6 are
                // replaced.
                activity.binding.input.inputEditText.text.replace(
                    Math.min(pc, selectionStart),
                    Math.max(pc, selectionStart),
                    selectedText,
                    0,
                    selectedText.length
                );
            } else {
                activity.pendingCount = -1;
                activity.binding.input.inputEditText.setText(selectedText);
                // Places the cursor after the inserted text.
                activity.binding.input.inputEditText.setSelection(selectedText.length)
            }
        } catch (ex: java.lang.Exception) {
            activity.logError(ex)
            Log.w("CallActivity", "Error onSingleTapConfirmed: ", ex)
        }
        // Returns false, leaving the tap unconsumed here, although SmartReplyTouchListener
        // consumes every touch event anyway.
        return false
    }
}
