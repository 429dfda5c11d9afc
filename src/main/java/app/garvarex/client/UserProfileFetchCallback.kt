/*
 * Decodes a Fuel profile result into VoypUserResponse, stores its user on the application as
 * currentUser, and then passes that user to the callback on the main dispatcher. Any failure is
 * logged and reported as a null callback, and currentUser is left unchanged.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypUser
import app.garvarex.data.model.VoypUserResponse
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class UserProfileFetchCallback(val client: VoypClient, val callback: (VoypUser?) -> Unit): (Request, Response, Result<*, *>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<*, *>) {
        Log.i("VoypClient", "profile retrieve done")

        try {
            val body = result.get() as String
            Log.i("VoypClient", "user:\n$body")
            val user = client.json.decodeFromString(VoypUserResponse.serializer(), body)

            // currentUser is set on the calling thread before the callback is scheduled, so the
            // callback already sees the new value.
            client.app.currentUser = user.user
            MainScope().launch(Dispatchers.Main) {
                callback.invoke(user.user)
            }
        } catch (e: Exception) {
            Log.e("VoypClient", "Error getting user", e)
            MainScope().launch(Dispatchers.Main) {
                callback.invoke(null)
            }
        }
    }
}
