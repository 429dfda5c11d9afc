/*
 * Receives a value for the call context activity. Mode 0 stores it as the chosen place; any other
 * mode copies a suggestion's text into the input. Both modes then refresh the view.
 */
package call

import app.garvarex.ui.call.CallContextActivity
import app.garvarex.data.model.VoypPlace
import android.widget.TextView
import app.garvarex.client.CallSuggestion

class CallContextPlaceOrSuggestionLambda(
    val mode: Int,
    val activity: CallContextActivity
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                activity.apply {
                    place = value as VoypPlace
                    updateView()
                }
            }
            else -> {
                activity.apply {
                    val suggestion = value as CallSuggestion
                    // Falls back to the description when the suggestion has no text.
                    binding.input.inputEditText.setText(suggestion.text ?: suggestion.description, TextView.BufferType.NORMAL)
                    updateView()
                }
            }
        }
    }
}
