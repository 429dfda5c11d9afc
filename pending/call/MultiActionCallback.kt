package call

import app.http.content.LogBuffer
import app.garvarex.util.RequestBuilder

/**
 * Kind 0 loads suggestions, kind 1 appends log text, and any other kind removes a posted runnable.
 * The types of target and extra depend on kind.
 */
class MultiActionCallback(val kind: Int, val target: Any?, val extra: Any?) : (Any?) -> Unit
{
    override fun invoke(p1: Any?)
    {
        when (kind)
        {
            0 ->
            {
                // A null result falls back to extra, which must then be a non-null String.
                val str = (p1 as String?) ?: (extra as String)
                (target as RequestBuilder).loadSuggestions(str)
            }

            1 ->
            {
                val text = (extra as StringBuilder).toString()
                ((target as LogBuffer).buffer).append(text.trim()).append('\n')
                // Each entry is trimmed, ended with a newline and flushed at once.
                target.flush()
                return
            }

            else ->
            {
                (target as z4.d).a.removeCallbacks(extra as Runnable)
            }
        }
    }
}
