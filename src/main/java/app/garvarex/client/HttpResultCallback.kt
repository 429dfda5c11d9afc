/*
 * Receives a finished Fuel request and hands its result to one of five continuations, chosen by
 * index. Each one starts in a new MainScope coroutine with the client, callback and argument.
 * Indexes 0 to 3 select adding a number, listing numbers, getting a place and searching places.
 * Any other index starts number verification, which receives the result, client and callback but
 * not the argument.
 */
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

class HttpResultCallback(
  val client: VoypClient,
  val callback: (Any?) -> Unit,
  val argument: String?,
  val index: Int
) : (Request, Response, Result<Any, FuelError>) -> Unit {
  /**
   * Takes the argument first and only reorders the arguments.
   */
  constructor(argument: String?, client: VoypClient, callback: (Any?) -> Unit, index: Int) : this(client, callback, argument, index)
  override fun invoke(
    request: Request,
    response: Response,
    result: Result<Any, FuelError>
  ) {
    // Indexes 0 and 1 rely on MainScope's own main dispatcher; the others name Dispatchers.Main
    // explicitly, which runs them on the same dispatcher.
    when (index) {
      0 -> {
        val scope = MainScope()
        val job = AddTwilioNumberContinuation(null, result, callback, client, argument) as suspend CoroutineScope.() -> Unit
        scope.launch(block = job)
      }
      1 -> {
        val scope = MainScope()
        val job = TwilioNumbersContinuation(null, result, callback, client, argument) as suspend CoroutineScope.() -> Unit
        scope.launch(block = job)
      }
      2 -> {
        Log.i("VoypClient", "get place done")
        val scope = MainScope()
        val job = GetPlaceContinuation(null, result, callback, client, argument) as suspend CoroutineScope.() -> Unit
        scope.launch(Dispatchers.Main, block = job)
      }
      3 -> {
        Log.i("VoypClient", "search places done")
        val scope = MainScope()
        val job = SearchPlacesContinuation(null, result, callback, client, argument) as suspend CoroutineScope.() -> Unit
        scope.launch(Dispatchers.Main, block = job)
      }
      else -> {
        // The argument is only logged here, and a null argument prints as "null".
        Log.i("VoypClient", "number verification started for number ".plus(argument))
        val scope = MainScope()
        val job = VerifyNumberContinuation(result, client, callback, null) as suspend CoroutineScope.() -> Unit
        scope.launch(Dispatchers.Main, block = job)
      }
    }
  }
}
