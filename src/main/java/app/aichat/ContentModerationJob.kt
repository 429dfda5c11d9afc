/*
 * Runs one moderation request and reports the verdict to onComplete on the main scope: true if any
 * result is flagged, false otherwise, and null when the request throws. now is the start time and
 * is used only for the elapsed-time log.
 */
package app.aichat

import android.util.Log
import app.garvarex.util.logError
import com.aallam.openai.api.moderation.ModerationRequestBuilder
import com.aallam.openai.client.OpenAI
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

suspend fun contentModerationJob(
    openAI: OpenAI,
    builder: ModerationRequestBuilder,
    now: Long,
    engine: String,
    service: OpenAiChatService,
    originalText: String?,
    onComplete: (Boolean?) -> Unit
) {
    try {
        with(openAI.moderations(builder.build())) {
            // Stays false for an empty results list, so having no results counts as safe.
            val unsafe = AtomicBoolean()
            results.forEach {
                if (it.flagged) {
                    Log.w("OpenAIService", "OPENAI unsafe $originalText, engine $engine, moderation $it")
                    unsafe.set(true)
                }
            }
            Log.i(
                "OpenAIService", "OPENAI safe check request took (ms) " +
                    "${System.currentTimeMillis() - now}, engine ${engine}"
            )
            MainScope().launch {
                onComplete.invoke(unsafe.get())
            }
        }
    } catch (ex: Exception) {
        Log.w("OpenAIService", "Open AI content filter I/O error", ex)
        service.application.logError(ex)
        // null tells the caller that the check could not run, which is different from a false
        // verdict.
        MainScope().launch {
            onComplete.invoke(null)
        }
    }
}
