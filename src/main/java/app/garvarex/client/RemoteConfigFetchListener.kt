/*
 * Logs that a Remote Config fetch finished, on success and failure alike, without reading the
 * task's Boolean result.
 */
package app.garvarex.client

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class RemoteConfigFetchListener: OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        Log.d("VoypApplication", "Firebase Remote Config Fetch Complete")
    }
}
