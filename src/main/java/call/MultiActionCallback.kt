package call

import app.garvarex.util.RequestBuilder

/**
 * Kind 0 shows the (translated) call suggestions of a RequestBuilder. The types of target and
 * extra depend on kind.
 */
class MultiActionCallback(val kind: Int, val target: Any?, val extra: Any?) : (Any?) -> Unit
{
    override fun invoke(result: Any?)
    {
        when (kind)
        {
            0 ->
            {
                // A null result falls back to extra, which must then be a non-null String.
                val suggestions = (result as String?) ?: (extra as String)
                (target as RequestBuilder).showSuggestions(suggestions)
            }

        }
    }
}
