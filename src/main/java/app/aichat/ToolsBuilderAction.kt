package app.aichat

import com.aallam.openai.api.chat.Tool
import com.aallam.openai.api.chat.ToolBuilder
import kotlin.jvm.internal.Lambda

/**
 * Adds the given tools to a request's tool list, in order. Both kinds do the same.
 */
class ToolsBuilderAction(
    val tools: List<Tool>,
    val kind: Int
) : Lambda<Unit>(1), (ToolBuilder) -> Unit {
    override fun invoke(builder: ToolBuilder) {
        tools.forEach { builder.tool(it) }
    }
}
