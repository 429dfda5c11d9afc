package search

import com.miguelfonseca.completely.data.Indexable

/** One suggestion text in the autocomplete engine, indexed by the text itself. */
class SearchEntry(val text: String) : Indexable {
    override fun getFields(): List<String> = listOf(text)
}
