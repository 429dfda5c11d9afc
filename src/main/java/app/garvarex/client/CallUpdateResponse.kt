/*
 * Fuel callback for call updates that only logs completion; the request, response and result,
 * errors included, are ignored, so no caller is notified.
 */
package app.garvarex.client

import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

object CallUpdateResponse : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        Log.i("VoypClient", "call update done")
    }
}
