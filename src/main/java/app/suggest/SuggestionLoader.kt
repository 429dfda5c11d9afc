/*
 * Builds suggestions for one query after a 500 ms pause, merging results from the manager's trie
 * and engine and then passing them to the callback on the main thread. Trie words are collected
 * first, from the subtree under the node that matches the whole query. Engine hits then fill the
 * set up to ten entries. The query itself is removed only after the count is logged. Because delay
 * can be cancelled, a job that SuggestionManager.search cancels during the pause stops without
 * doing any work.
 */
package app.suggest

import app.garvarex.util.logEvent
import androidx.core.os.bundleOf
import app.garvarex.client.SortComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import trie.TrieNode
import java.util.Collections
import java.util.PriorityQueue
import kotlin.math.min

internal class SuggestionLoader(
        private val manager: SuggestionManager,
        private val query: String,
        private val callback: (Collection<String>) -> Unit) {

    suspend fun load() {
        delay(500)
        // An empty query returns an empty list at once and skips the logging.
        if (query.isEmpty()) {
            MainScope().launch(Dispatchers.Main) {
                callback(Collections.emptyList())
            }
            return
        }
        val results = HashSet<String>()
        manager.trie?.let { trie ->
            // Walk down to the node that matches the whole query
            var node: TrieNode? = trie.root as TrieNode
            // One missing character ends the walk with node null. For example, "cax" when only
            // "cat" is stored yields no trie words.
            for (ch in query) {
                val children = node!!.children
                if (!children.containsKey(ch)) {
                    node = null
                    break
                }
                node = children[ch]
            }
            val words: Array<String> = if (node == null) {
                emptyArray()
            } else {
                // Collect the ten heaviest words below the prefix node
                val queue = PriorityQueue<TrieNode>(10, SortComparator(10))
                val best = PriorityQueue<TrieNode>(10)
                queue.add(node)
                // Every node in the subtree is visited; only word nodes are considered for best.
                while (!queue.isEmpty()) {
                    val current = queue.remove()
                    // A word heavier than the head of a full heap replaces that head.
                    if (best.size == 10 && best.peek().weight < current.weight && current.isWord) {
                        best.poll()
                        best.add(current)
                    } else if (current.isWord) {
                        best.add(current)
                    }
                    for (key in current.children.keys) {
                        queue.add(current.children[key]!!)
                    }
                }
                val sorted = ArrayList<TrieNode>()
                while (!best.isEmpty()) {
                    sorted.add(best.poll())
                }
                // Reversing puts the last node polled from best first.
                Collections.reverse(sorted)
                Array(min(sorted.size, 10)) { sorted[it].word }
            }
            for (word in words) {
                results.add(word)
            }
        }
        manager.engine?.let { engine ->
            val found = engine.search(query, 10)
            if (found != null) {
                val i = found.iterator()
                // Because results is a set, engine texts that repeat trie words do not count
                // toward the ten; the loop stops at ten entries or when the hits run out.
                while (results.size < 10) {
                    if (!i.hasNext()) {
                        break
                    }
                    results.add(i.next().text)
                }
            }
        }
        manager.app.logEvent("suggestions", bundleOf("size" to results.size))
        // This runs after logging, so the logged size can include the query itself.
        results.remove(query)
        MainScope().launch(Dispatchers.Main) {
            callback(results)
        }
    }

}
