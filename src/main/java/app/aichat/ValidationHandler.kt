package app.aichat

import android.util.Log
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

/**
 * Checks each OpenAI response: a failed status is logged here, and the client then fails the
 * request, which reaches the callback through the stream's error path.
 */
class ValidationHandler : suspend (HttpResponse) -> Unit {
    override suspend fun invoke(response: HttpResponse) {
        if (!response.status.isSuccess()) {
            Log.w("OpenAIService", "OpenAI response ${response.status} for ${response.call.request.url}")
        }
    }
}
