/*
 * Each call builds a new service object for its index, for example index 6 builds a VoypClient.
 * Indexes 9, 10, 12 to 14, anything above 18 and negative numbers throw IllegalArgumentException.
 */
package app.garvarex.client

import app.aichat.OpenAiChatService
import app.claude.ClaudeService
import app.garvarex.VoypApplication
import app.garvarex.callbacks.CallMenuTokenSender
import app.garvarex.speech.GeminiService
import app.garvarex.speech.TtsVoiceManager
import app.garvarex.util.PrefsCache
import app.suggest.SuggestionManager
import cache.CalendarStore
import call.OpenAIService
import android.app.PendingIntent
import android.content.Intent
import app.garvarex.TokenRefreshReceiver
import p.MistralClient

/**
 * The application's service table: each VoypApplication lazy field creates its service through
 * this initializer, picked by index.
 */
class LazyInit(private val app: VoypApplication, private val index: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (index) {
            0 -> BillingManager(app)
            1 -> PrefsCache(app)
            2 -> CalendarStore(app)
            3 -> GeminiService(app)
            4 -> OpenAIService(app)
            5 -> ClaudeService(app)
            6 -> VoypClient(app)
            7 -> MistralClient(app)
            // Request code 0 with FLAG_IMMUTABLE, a mutability flag that Android 12 and later
            // require for every PendingIntent. The intent is a broadcast to TokenRefreshReceiver.
            8 -> PendingIntent.getBroadcast(app, 0, Intent(app, TokenRefreshReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
            11 -> CallMenuTokenSender(app)
            15 -> OpenAiChatService(app)
            16 -> CallManager(app)
            17 -> TtsVoiceManager(app)
            18 -> SuggestionManager(app)
            else -> throw IllegalArgumentException("No service at index $index")
        }
    }
}
