/*
 * Builds a commonmark HTML renderer for kind 0 or a markdown parser for any other kind on each
 * invoke, and the companion keeps one ready instance of each kind.
 */
package call

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class DependencyFactory(private val kind: Int) : () -> Any {


    companion object {
        val rendererFactory = DependencyFactory(0)

        val parserFactory = DependencyFactory(1)
    }

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                return HtmlRenderer.builder().build()
            }
            else -> {
                return Parser.builder().build()
            }
        }

    }

}
