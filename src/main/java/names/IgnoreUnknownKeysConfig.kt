package names

import kotlinx.serialization.json.JsonBuilder

/** Json settings of the voice lists: keys the app does not know are skipped. */
class IgnoreUnknownKeysConfig private constructor() : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }

    companion object {
        @JvmField
        val INSTANCE = IgnoreUnknownKeysConfig()
    }
}
