package app.aichat

import com.aallam.openai.api.chat.ChatDelta
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpCallValidatorConfig
import io.ktor.client.plugins.HttpResponseValidator
import kotlin.jvm.internal.Lambda
import o.Cancellable

class ClientConfigLambda(
    val callback: (ChatDelta?, Throwable?, Cancellable?) -> Unit,
    val mode: Int
) : Lambda<Unit>(1), (Any?) -> Unit {

    /**
     * Any mode other than 0 installs the response validator with a mode 0 copy as its setup. Mode
     * 0 adds a ValidationHandler.
     */
    override fun invoke(config: Any?) {
        when (mode) {
            0 -> {
                (config as HttpCallValidatorConfig).validateResponse(ValidationHandler())
            }
            else -> {
                (config as HttpClientConfig<*>).HttpResponseValidator(ClientConfigLambda(callback, 0))
            }
        }
    }
}
