package app.garvarex.client

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class RemoteConfigFetchListener: OnCompleteListener<Any?> {
    /**
     * Logs completion only; success and failure are not told apart.
     */
    override fun onComplete(task: Task<Any?>) {
        Log.d("VoypApplication", "Firebase Remote Config Fetch Complete")
    }
}
