package app.garvarex.callbacks2

import android.util.Log

import app.garvarex.VoypApplication

import com.google.android.gms.tasks.OnFailureListener

import app.garvarex.util.logError

// Forwards a failure to the handler of the target object selected by kind.
class FailureDispatcher(val target: Any, val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // target must have the type that its kind case casts to, or the listener throws
        // ClassCastException.
        when (kind) {
            // Kinds 0 to 10 were the own failure lambdas of FirebaseUI, App Check, In-App Messaging
            // and Performance Monitoring (no public counterpart); the app creates kind 11 only.
            else -> {
                (target as VoypApplication).logError(e)
                // This message carries no exception; e reaches only logError above.
                Log.e("VoypApplication", "Firebase Remote Config Fetch Failed")
            }
        }
    }
}
