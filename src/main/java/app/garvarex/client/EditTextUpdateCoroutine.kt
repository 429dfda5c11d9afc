package app.garvarex.client

import android.util.Log
import app.garvarex.MainActivity
import app.garvarex.util.showKeyboard
import kotlinx.coroutines.delay

/**
 * After 100 ms, moves the cursor of the call context editor to the end
 * of [text] and shows the keyboard.
 */
suspend fun editTextUpdateCoroutine(
    activity: MainActivity,
    text: String,
) {
    // If the fragment or editor is absent, setSelection is skipped and showKeyboard receives null.
    delay(100)
    try {
        // Setting the cursor past the editor's current text throws, and that error is only logged.
        activity.callContextFragment?.inputField?.setSelection(text.length)
        activity.showKeyboard(activity.callContextFragment?.inputField)
    } catch (e: Exception) {
        Log.i("MainActivity", "Error updating text edit", e)
    }
}
