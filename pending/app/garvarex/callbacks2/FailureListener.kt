package app.garvarex.callbacks2

import android.util.Log

import com.firebase.ui.auth.viewmodel.idp.LinkingSocialProviderResponseHandler
import com.google.android.gms.tasks.OnFailureListener

// One failure listener shared by several call sites; kind selects the reaction.
class FailureListener(val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // Kinds 0 and 1 are handled explicitly; every other value, negative included, logs the
        // smart-replies warning.
        when (kind) {
            0 -> LinkingSocialProviderResponseHandler.f(e)
            1 -> Log.w("VoypClient", "error fetching token", e)
            else -> Log.w("CallActivity", "Smart replies Error", e)
        }
    }
}
