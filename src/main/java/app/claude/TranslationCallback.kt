/*
 * Serves as one untyped callback whose mode decides what its constructor fields and arguments
 * mean. Modes 0 and 1 finish a Claude translation and cache it through the owning ClaudeService.
 * Any other mode treats the third argument as a Fuel Result and hands it to MistralResponseHandler
 * on the main dispatcher.
 */
package app.claude

import android.util.Log
import app.garvarex.data2.LlmMessage
import app.garvarex.data.model.FunctionCallRequest
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import p.MistralClient
import mistral.MistralResponseHandler

class TranslationCallback(
    val consumer: Any?,
    val mode: Int,
    val owner: Any?,
    val extra: Any?,
) : (Any?, Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        textOrRequest: Any?,
        requestOrResponse: Any?,
        errorOrResult: Any?,
    ) {
        when (mode) {
            // textOrRequest is the text result. Non-blank text is stored under the cache key in extra, and
            // consumer is always called, even with null or blank text.
            0, 1 -> {
                // A non-String first argument would throw ClassCastException here.
                val text = textOrRequest as String?
                if (text != null && !text.isBlank()) {
                    (owner as ClaudeService).application.appStore.put(extra as String, text)
                }
                (consumer as (String?) -> Unit).invoke(text)
            }
            else -> {
                // In this branch consumer must be a MistralClient, owner the message list and
                // extra the completion callback; the casts assume that layout and fail at once if
                // consumer is not a MistralClient.
                val result = errorOrResult as Result<String, FuelError>
                Log.i("MistralService", "Mistral service done")
                MainScope().launch(
                    Dispatchers.Main,
                    block = MistralResponseHandler(
                        result,
                        consumer as MistralClient,
                        owner as List<LlmMessage>,
                        extra as (String?, FunctionCallRequest?, Throwable?) -> Unit,
                    )
                )
            }
        }
    }
}
