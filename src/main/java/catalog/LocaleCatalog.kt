package catalog

import com.miguelfonseca.completely.IndexAdapter
import com.miguelfonseca.completely.data.ScoredObject
import com.miguelfonseca.completely.text.index.FuzzyIndex
import com.miguelfonseca.completely.text.index.PatriciaTrie
import com.miguelfonseca.completely.text.match.EditDistanceAutomaton
import app.garvarex.speech.CommonNames
import search.SearchEntry
import trie.TrieNode

/**
 * The suggestion indexes. Kind 14 is the autocomplete engine's fuzzy index: a token matches
 * within an edit distance that grows with its length. Kind 15 holds the weighted trie's root;
 * kind 11 the voice names of GoogleSpeechProvider.
 */
class LocaleCatalog(val kind: Int, @Suppress("UNUSED_PARAMETER") flag: Boolean = false) : IndexAdapter<SearchEntry> {
    var root: TrieNode? = null
    /** Kind 11: the common first names per locale that GoogleSpeechProvider gives its voices. */
    var localeNames: Map<String, CommonNames> = emptyMap()
    private val index: FuzzyIndex<SearchEntry> = PatriciaTrie()

    override fun get(token: String): Collection<ScoredObject<SearchEntry>> {
        val threshold = Math.log(Math.max(token.length - 1, 1).toDouble())
        return index.getAny(EditDistanceAutomaton(token, threshold))
    }

    override fun put(token: String, value: SearchEntry?): Boolean = index.put(token, value)

    override fun remove(value: SearchEntry): Boolean = index.remove(value)
}
