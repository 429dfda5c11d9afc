package app.garvarex.client

import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PlacesSearchResponse(
        private val client: VoypClient, private val listener: (Any?) -> Unit, private val query: String, private val location: String?
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        Log.i("VoypClient", "search places done")
        // Parsing is deferred to SearchPlaceContinuation on the main thread, which receives the
        // raw result along with the query and location.
        MainScope().launch(Dispatchers.Main, block = SearchPlaceContinuation(result, client, listener, query, location, null) as suspend CoroutineScope.() -> Unit)
    }
}
