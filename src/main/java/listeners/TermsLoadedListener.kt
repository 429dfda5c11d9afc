package listeners

import app.garvarex.data.model.VoypTerm
import app.suggest.IndexBuilder
import app.suggest.SuggestionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Gets the server's terms (null when they could not be loaded) and rebuilds the suggestion
 * indexes from them off the main thread.
 */
class TermsLoadedListener(private val manager: SuggestionManager, @Suppress("UNUSED_PARAMETER") kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        val terms = (result as List<VoypTerm>?)?.toMutableList()
        MainScope().launch(Dispatchers.IO) {
            IndexBuilder(manager, terms).build()
        }
    }
}
