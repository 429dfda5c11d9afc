package p

import app.garvarex.data.model.FunctionCallRequest

/**
 * Both kinds behave the same, and request and error are ignored.
 */
class TranslationCallback(
    private val callback: (String?) -> Unit,
    private val client: MistralClient,
    private val cacheKey: String,
    private val kind: Int
) : (String?, FunctionCallRequest?, Throwable?) -> Unit {

    override fun invoke(text: String?, request: FunctionCallRequest?, error: Throwable?) {
        when (kind) {
            0 -> {
                // Only non-blank text is stored under cacheKey. The callback runs either way,
                // even with null or blank text.
                if (text != null && !text.isBlank()) {
                    client.app.appStore.put(cacheKey, text)
                }
                callback.invoke(text)
            }
            else -> {
                if (text != null && !text.isBlank()) {
                    client.app.appStore.put(cacheKey, text)
                }
                callback.invoke(text)
            }
        }
    }
}
