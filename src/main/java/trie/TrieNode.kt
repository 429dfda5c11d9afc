package trie

/**
 * A node of the weighted suggestion trie. maxWeight is the highest weight of a word in its
 * subtree; nodes order by their own weight.
 */
class TrieNode(val ch: Char, val parent: TrieNode?, var weight: Double) : Comparable<TrieNode> {
    val children = HashMap<Char, TrieNode>()
    var maxWeight: Double = weight
    var isWord: Boolean = false
    var word: String = ""

    override fun compareTo(other: TrieNode): Int = weight.compareTo(other.weight)
}
