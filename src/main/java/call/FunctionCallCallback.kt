/*
 * Turns a place lookup result into two chat messages and resends the conversation. It appends a
 * FUNCTION message recording the tool request, then a FUNCTION_RESPONSE message with a text
 * summary of the result, both sharing one FunctionCallRequest. It then calls
 * OpenAIService.sendWithFunctions with a fresh stream id so the model continues with the lookup
 * result. The caller's messages list is changed in place and is then sent whole.
 */
package call

import android.util.Log

import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.data.model.VoypPlace

import com.aallam.openai.api.chat.ChatDelta
import com.aallam.openai.api.chat.FunctionCall

import java.util.UUID

/**
 * Handles the result of a place lookup. Mode 0 receives a list of places,
 * any other mode receives a single place.
 */
class FunctionCallCallback(
    private val call: FunctionCall,
    private val arguments: LinkedHashMap<String, String>,
    private val delta: ChatDelta,
    private val messages: MutableList<LlmMessage>,
    private val service: OpenAIService,
    private val mode: Int
) : (Any?) -> Unit {
    /**
     * Mode decides how result is cast. A mismatched mode and payload throws ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) {
        when (mode) {
            0 -> {
                // The cast allows null, so a null result reaches the "Places not found" branch
                // instead of failing.
                val placesFound = result as List<VoypPlace>?
                Log.i("CallContext", "places found $placesFound")
                // The request id comes from the delta's first tool call and is null when the delta
                // carries no tool calls.
                val functionCallRequest = FunctionCallRequest(
                    call.name,
                    arguments,
                    delta.toolCalls?.firstOrNull()?.id?.id
                )
                // The request message is added before its response so the response follows the
                // call it answers.
                messages.add(
                    LlmMessage(
                        "",
                        LlmMessageType.FUNCTION,
                        call.name,
                        functionCallRequest
                    )
                )
                var placesDesc = ""
                if (!placesFound.isNullOrEmpty()) {
                    for (place in placesFound) {
                        // The separator is only added between entries; places A rated 4.5 and B
                        // with no rating give "A rating 4.5, B rating not available".
                        if (placesDesc.isNotEmpty()) {
                            placesDesc += ", "
                        }
                        placesDesc += "${place.name} rating ${place.rating ?: "not available"}"
                    }
                } else {
                    // Both a null result and an empty list end up here.
                    placesDesc = "Places not found"
                }
                messages.add(LlmMessage(placesDesc, LlmMessageType.FUNCTION_RESPONSE, call.name, functionCallRequest))
                // Each resend gets a new random stream id.
                service.sendWithFunctions(UUID.randomUUID().toString(), messages)
            }
            else -> {
                val placeFound = result as VoypPlace?
                Log.i("CallContext", "place found $placeFound")
                val functionCallRequest = FunctionCallRequest(
                    call.name,
                    arguments,
                    delta.toolCalls?.firstOrNull()?.id?.id
                )
                messages.add(
                    LlmMessage(
                        "",
                        LlmMessageType.FUNCTION,
                        call.name,
                        functionCallRequest
                    )
                )
                // A single place also reports its number; a place X with neither rating nor number
                // gives "X rating not available, number number not available".
                val placeDesc = if (placeFound == null) "Place not found" else "${placeFound.name} rating ${placeFound.rating ?: "not available"}, number ${placeFound.number ?: "number not available"}"
                messages.add(LlmMessage(placeDesc, LlmMessageType.FUNCTION_RESPONSE, call.name, functionCallRequest))
                service.sendWithFunctions(UUID.randomUUID().toString(), messages)
            }
        }
    }
}
