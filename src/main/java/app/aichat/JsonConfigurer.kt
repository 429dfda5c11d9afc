/*
 * Configures Json to skip unknown keys when decoding and to write default values when encoding;
 * INSTANCE is one shared instance.
 */
package app.aichat

import kotlinx.serialization.json.JsonBuilder
import kotlin.jvm.internal.Lambda

class JsonConfigurer(arity: Int) : Lambda<Unit>(arity), (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.encodeDefaults = true
    }

    companion object {
        @JvmField
        val INSTANCE = JsonConfigurer(1)
    }
}
