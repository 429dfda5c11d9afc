/*
 * Rebuilds the manager's two suggestion sources from a term list: an autocomplete engine over a
 * fresh index, and a weighted character trie. Seed terms are first appended to the passed list,
 * which mutates the caller's list. Terms of 3 to 100 characters go into the engine once each, with
 * manager.addedTerms tracking what is already there. Every term, with no length limit, then goes
 * into the trie, where each node's maxWeight tracks the heaviest word at or below it. The engine
 * and index are published at the start, but the trie only once every insert has finished.
 */
package app.suggest

import app.garvarex.data.model.VoypTerm
import catalog.LocaleCatalog
import com.miguelfonseca.completely.AutocompleteEngine
import com.miguelfonseca.completely.text.analyze.tokenize.QGramTokenizer
import com.miguelfonseca.completely.text.analyze.tokenize.WordTokenizer
import com.miguelfonseca.completely.text.analyze.transform.DiacriticsTransformer
import com.miguelfonseca.completely.text.analyze.transform.LowerCaseTransformer
import search.SearchEntry
import trie.TrieNode

internal class IndexBuilder(private val manager: SuggestionManager, private val terms: MutableList<VoypTerm>?) {

    fun build() {
        val newIndex = LocaleCatalog(14)
        manager.index = newIndex
        val added = manager.addedTerms
        // The duplicate check must start empty for each new engine, or terms from an earlier build
        // would be kept out of this one.
        added.clear()
        manager.engine = AutocompleteEngine.Builder<SearchEntry>()
                .setIndex(newIndex)
                .setAnalyzers(LowerCaseTransformer(),
                        WordTokenizer(),
                        QGramTokenizer(2),
                        DiacriticsTransformer())
                .build()
        // When terms is null the seeds are dropped too, so the engine stays empty and the trie
        // holds only its root.
        for (s in manager.seedTerms) {
            terms?.add(VoypTerm(s))
        }
        terms?.forEach {
            // The length filter applies only to the engine; a two-letter term such as "ab" is left
            // out here but still reaches the trie below.
            if (it.text.isNotEmpty()
                    && it.text.length > 2
                    && it.text.length <= 100
                    && !added.contains(it.text)) {
                manager.engine?.add(SearchEntry(it.text))
                added.add(it.text)
            }
        }
        val list = terms ?: ArrayList()
        val trie = LocaleCatalog(15, false)
        trie.root = TrieNode('-', null, 0.0)
        for (term in list) {
            val text = term.text
            val weight = term.weight.toDouble()
            // A throw here or below leaves manager.engine and index already replaced, while
            // manager.trie keeps its previous value.
            if (text == null) {
                throw NullPointerException("The word cannot be null")
            }
            if (weight < 0.0) {
                throw IllegalArgumentException("A word may not have a negative weight")
            }
            // Insert the word, raising the subtree maximum along the path
            var node = trie.root as TrieNode
            // Each node on the path has its maxWeight raised before the walk steps below it, so a
            // prefix node always knows the heaviest word in its subtree.
            for (i in text.indices) {
                if (node.maxWeight < weight) {
                    node.maxWeight = weight
                }
                val ch = text[i]
                val children = node.children
                if (!children.containsKey(ch)) {
                    children[ch] = TrieNode(text[i], node, weight)
                }
                node = children[ch]!!
            }
            if (node.maxWeight < weight) {
                node.maxWeight = weight
            }
            node.isWord = true
            // Re-adding a word with a lower weight needs a full recompute. For example, "cat"
            // stored at 5 and then added at 3 would otherwise leave 5 as the maximum on the "c",
            // "ca" and "cat" nodes.
            if (node.weight > weight) {
                node.weight = weight
                node.word = text
                // Recompute the subtree maximum up to the root
                var current: TrieNode? = node
                // The walk climbs through parent links until it passes the root, whose parent is
                // null.
                while (current != null) {
                    val children = current.children
                    // Weights are never negative, so -1.0 is below any child; a word starts from
                    // its own weight.
                    var max = if (current.isWord) current.weight else -1.0
                    for (key in children.keys) {
                        if (children[key]!!.maxWeight > max) {
                            max = children[key]!!.maxWeight
                        }
                    }
                    current.maxWeight = max
                    current = current.parent
                }
                // Skips the plain assignment below, which handles an equal or higher weight; in
                // that case maxima were already raised during the walk.
                continue
            }
            node.isWord = true
            node.weight = weight
            node.word = text
        }
        manager.trie = trie
    }

}
