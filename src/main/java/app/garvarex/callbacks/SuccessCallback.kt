/*
 * Forwards a task's success result unchanged to the wrapped callback; both index branches do the
 * same.
 */
package app.garvarex.callbacks

import com.google.android.gms.tasks.OnSuccessListener

class SuccessCallback(
    val callback: (Any?) -> Unit,
    val index: Int) : OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) {
        when (index) {
            0 -> {
                callback(result)
            }
            else -> {
                callback(result)
            }
        }
    }
}
