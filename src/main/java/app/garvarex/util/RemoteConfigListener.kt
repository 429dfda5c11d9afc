/*
 * Reads one remote config value when a task completes and hands it to the listener; the chosen
 * constructor fixes the key and whether a string or boolean is read.
 */
package app.garvarex.util

import app.garvarex.client.PhoneAuthCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigListener<T> : OnCompleteListener<T> {

    // 0: string value of key, 1: boolean value of key
    val kind: Int

    val key: String

    val listener: (Any?) -> Unit

    constructor(listener: PhoneAuthCallback) {
        this.kind = 1
        this.listener = listener
        this.key = "phone_auth"
    }

    constructor(key: String, listener: (String?) -> Any?) {
        this.kind = 0
        this.key = key
        this.listener = { listener(it as String?) }
    }

    /**
     * The task's outcome is not inspected, so the value is read after success or failure alike.
     */
    override fun onComplete(task: Task<T>) {
        when (kind) {
            0 -> {
                val rc = FirebaseRemoteConfig.getInstance()
                val result = rc.getString(key)
                // An empty string reaches the listener as null.
                listener(result.ifEmpty { null })
            }
            else -> {
                val rc = FirebaseRemoteConfig.getInstance()
                listener(rc.getBoolean(key))
            }
        }
    }
}
