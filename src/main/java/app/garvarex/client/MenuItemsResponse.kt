/*
 * Fuel callback for the menu items request: it decodes the body as VoypResponse with the client's
 * shared Json decoder and passes the result and listener to ResponseContinuation in a coroutine on
 * MainScope.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypResponse
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MenuItemsResponse(
    private val client: VoypClient,
    private val listener: (Any?) -> Unit
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<String, FuelError>
    ) {
        Log.i("VoypClient", "menu items update done")

        try {
            // result.get() throws for a failed request, so network errors and undecodable bodies
            // both reach the catch block.
            val json = result.get()
            val response = client.json.decodeFromString(VoypResponse.serializer(), json)

            MainScope().launch(
                block = ResponseContinuation(listener, response, null) as suspend CoroutineScope.() -> Unit
            )
        } catch (e: Exception) {
            Log.e("VoypClient", "Error updating menu items", e)

            // On any failure the listener is still handed on, to NullValueContinuation, rather
            // than dropped.
            MainScope().launch(
                block = NullValueContinuation(listener, null) as suspend CoroutineScope.() -> Unit
            )
        }
    }
}
