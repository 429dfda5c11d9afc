package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypTranslateResponse
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TranslateResponse(
        private val client: VoypClient, private val listener: (Any?) -> Unit
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
            Log.i("VoypClient", "translate json response done")
        // Decoding uses client.json, the same decoder as the terms and menu handlers, so all
        // three share its settings. A failed request or an undecodable body gives a null text.
        val response = try {
            val json = result.get()
            client.json.decodeFromString(VoypTranslateResponse.serializer(), json)
        } catch (e: Exception) {
            Log.e("VoypClient", "Error translating", e)
            VoypTranslateResponse()
        }

        MainScope().launch(block = TranslateContinuation(listener, response, null) as suspend CoroutineScope.() -> Unit)
    }
}
