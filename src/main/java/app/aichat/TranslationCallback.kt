/*
 * Receives a translation result and stores it in appStore under key only when it is non-blank. It
 * then always passes the result, null included, to callback. Both mode values take the same steps.
 */
package app.aichat

import kotlin.jvm.internal.Lambda

class TranslationCallback(
    val callback: (String?) -> Unit,
    val service: OpenAiChatService,
    val key: String,
    val mode: Int
) : Lambda<Unit>(2), (String?, Exception?) -> Unit {

    override fun invoke(translation: String?, error: Exception?) {
        when (mode) {
            0 -> {
                if (translation?.isNotBlank() == true) {
                    service.application.appStore.put(key, translation)
                }
                callback.invoke(translation)
            }
            else -> {
                if (translation?.isNotBlank() == true) {
                    service.application.appStore.put(key, translation)
                }
                callback.invoke(translation)
            }
        }

    }
}
