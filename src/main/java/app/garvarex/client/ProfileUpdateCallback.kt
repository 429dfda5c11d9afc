/*
 * Finishes a profile update request. It parses the response body into VoypUserResponse, stores the
 * user on the app, and reports that user to listener on the main thread. Any failure, whether from
 * the request or from parsing, yields null instead.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypUserResponse
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.MainScope
import kotlinx.serialization.json.Json
import kotlinx.coroutines.launch

class ProfileUpdateCallback(
    private val json: Json, private val client: VoypClient,
    private val listener: (Any?) -> Unit
) : (Request, Response, Result<String, FuelError>) -> Unit {

    override fun invoke(
        request: Request, response: Response, result: Result<String, FuelError>
    ) {
        Log.i("VoypClient", "profile update done")
        try {
            // result.get() throws the FuelError when the request failed, so request errors land in
            // the catch below.
            val data = result.get()
            Log.i("VoypClient", "user:\n$data")
            val userResponse = client.json.decodeFromString(VoypUserResponse.serializer(), data)
            client.app.currentUser = userResponse.user
            MainScope().launch {
                listener(userResponse.user)
            }
        } catch (ex: Exception) {
            Log.e("VoypClient", "Error updating user", ex)
            MainScope().launch {
                listener(null)
            }
        }
    }
}
