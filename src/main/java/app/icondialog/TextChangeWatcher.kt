/*
 * Reacts to edits in a text field, with kind choosing the behaviour and target cast to the
 * matching type on each callback. Kind 0 does nothing. Kind 1 logs each stage of a CallActivity
 * edit, turns auto-reply off when the user types during a call, and after each edit either clears
 * the smart replies or starts a suggestion search. Any other kind refreshes a CallContextFragment
 * search and shows or hides one of its views.
 */
package app.icondialog

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import app.garvarex.ui.call.CallActivity
import app.garvarex.ui.call.CallContextFragment
import app.garvarex.util.fadeIn
import app.garvarex.util.setBooleanPref
import app.garvarex.util.setViewVisibilityAnimated
import call.SuggestionCallback

/**
 * kind selects the behaviour, and target must be of the matching type. 1 is CallActivity input,
 * any other value but 0 is CallContextFragment (0, the icon dialog's search, is the library's own).
 */
class TextChangeWatcher(@JvmField val target: Any, @JvmField val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (kind) {
            0 -> {}
            1 -> { Log.i("CallActivity", "Before text changed: $s") }
            else -> {}
        }
    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> {}
            1 -> {
                Log.i("CallActivity", "Text changed: $s")
                val activity = target as CallActivity
                // Non-blank text typed during an active call with auto-reply on sets the
                // auto_reply pref to false and refreshes the reply alpha. Null or blank text
                // leaves auto-reply as it is.
                if (activity.isCallActive() && activity.controller.isAutoReplyEnabled()) {
                    if (s != null && !s.isBlank()) {
                        Toast.makeText(activity, app.garvarex.R.string.toast_ai_disabled, Toast.LENGTH_SHORT).show()
                        activity.controller.app.setBooleanPref("auto_reply", false)
                        activity.updateReplyAlpha()
                    }
                }
            }
            else -> {}
        }
    }
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> {}
            1 -> {
                Log.i("CallActivity", "After text changed")
                val activity = target as CallActivity
                // With no active call, nothing below runs, so a running suggestion job is not
                // cancelled here.
                if (!activity.isCallActive()) return

                // Empty or null text cancels any running suggestion job and hides the smart
                // replies without starting a search.
                if (s.isNullOrEmpty()) {
                    val job = activity.app.suggestionManager.job
                    job?.cancel()
                    activity.binding.smartRepliesContent.visibility = View.GONE
                    return
                }

                // Each edit resets the pending count and gets a fresh set, which keeps insertion
                // order and drops duplicates.
                activity.pendingCount = 0
                val pendingReplies = linkedSetOf<String>()
                // The cursor position bounds the query. For "hello" with the cursor at 3, the
                // search uses "hel".
                val count = activity.binding.input.inputEditText.selectionStart
                // Text up to the cursor.
                val prefix = s.substring(0, count)
                val callback = SuggestionCallback(prefix, activity, pendingReplies)
                activity.app.suggestionManager.search(prefix, callback)
            }
            else -> {
                val fragment = target as CallContextFragment
                fragment.refreshSearch()
                // A null s becomes the text "null" here, so it takes the hide branch.
                if (!java.lang.String.valueOf(s).isBlank()) {
                    // A non-blank query hides the view held in requestBuilder's second over 300
                    // ms. A blank query fades that view back in. When requestBuilder is null, only
                    // the search refresh happens.
                    if (fragment.requestBuilder != null) {
                        setViewVisibilityAnimated(View.INVISIBLE, 300L, fragment.requestBuilder!!.second as View)
                    }
                } else {
                    if (fragment.requestBuilder != null) {
                        fadeIn(300L, fragment.requestBuilder!!.second as View)
                    }
                }
            }
        }
    }
    private fun onTextUpdate(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
    private fun onTextReplace(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
    private fun onTextInsert(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
    private fun onTextDelete(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
