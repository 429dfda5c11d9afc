package app.garvarex.callbacks

import app.garvarex.ui.preferences.VoypPreferencesFragment
import kotlinx.coroutines.delay
import app.garvarex.util.restartApp

// Waits a second, then restarts the app from the fragment's activity if it still has one.
suspend fun restartAfterDelay(fragment: VoypPreferencesFragment) {
    delay(1000L)
    // Cancelling the coroutine during the delay skips the restart.
    fragment.getActivity()?.let { it.restartApp() }
}
