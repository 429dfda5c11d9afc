package app.aichat

/**
 * Each instance gets its own args builder, which starts empty.
 */
internal data class OpenAIFunctionReader(val id: String, val name: String, val args: StringBuilder = StringBuilder())
