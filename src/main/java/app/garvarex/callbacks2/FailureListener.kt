package app.garvarex.callbacks2

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

// One failure listener shared by several call sites; kind selects the reaction.
class FailureListener(val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // Kind 1 is handled explicitly; every other value, negative included, logs the
        // smart-replies warning. (Kind 0 was a FirebaseUI handler's own lambda.)
        when (kind) {
            1 -> Log.w("VoypClient", "error fetching token", e)
            else -> Log.w("CallActivity", "Smart replies Error", e)
        }
    }
}
