/*
 * Acts as a reusable callback in three variants. Variants 0 and 1 only cast the value to a user
 * and otherwise ignore it, while variant 2 configures a Json builder. The companion holds one
 * shared instance per variant.
 */
package call

import app.garvarex.data.model.VoypUser
import kotlinx.serialization.json.JsonBuilder

class UserOrJsonConfigLambda(val variant: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (variant) {
            0 -> {
                value as VoypUser
            }
            1 -> {
                value as VoypUser
            }
            else -> (value as JsonBuilder).apply {
                // A lenient Json that skips keys it does not know.
                ignoreUnknownKeys = true
                isLenient = true
            }
        }
    }

    companion object {
        val NOOP_USER_FIRST = UserOrJsonConfigLambda(0)
        val NOOP_USER_SECOND = UserOrJsonConfigLambda(1)
        val JSON_CONFIG = UserOrJsonConfigLambda(2)
    }
}
