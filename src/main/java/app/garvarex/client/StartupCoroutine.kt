package app.garvarex.client

import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.util.logError
import com.maltaisn.icondialog.pack.IconPackLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Start-up work that need not hold up onCreate: the icon pack of the incoming-call menu is parsed
 * off the main thread and then handed to the application.
 */
class StartupCoroutine(private val app: VoypApplication, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val pack = withContext(Dispatchers.Default) {
                val loader = IconPackLoader(app)
                loader.load(R.xml.main_icon_pack, 0, emptyList(), null).also { it.loadDrawables(loader.drawableLoader) }
            }
            app.iconPack = pack
        } catch (e: Exception) {
            app.logError(e)
        }
    }
}
