package o

/**
 * One LLM engine; name is the engine key ("chatgpt", "claude", "gemini", "mistral").
 */
interface AiService {
    val name: String

    fun translateText(text: String?, target: String, callback: (String?) -> Unit)

    /** Passes the text through unchanged for an empty or English target. */
    fun translateEnglishText(text: String, target: String, callback: (String?) -> Unit)
}
