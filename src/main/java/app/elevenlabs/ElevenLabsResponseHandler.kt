/*
 * Fuel string-response handler that logs the elapsed time under its tag, then hands the callback a
 * success flag, the body and the error on the main dispatcher.
 */
package app.elevenlabs

import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ElevenLabsResponseHandler(
    private val tag: String,
    private val startTime: Long,
    private val callback: (Boolean, String?, FuelError?) -> Unit
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, res: Result<String, FuelError>) {
        val elapsed: Long = System.currentTimeMillis() - startTime
        Log.i("VoypClient", "$tag complete request done! took ${elapsed}ms")
        MainScope().launch(Dispatchers.Main) {
            // The destructured Result leaves value null on failure and error null on success, so
            // success is judged by error alone.
            val (value, error) = res
            callback(error == null, value, error)
        }
    }
}
