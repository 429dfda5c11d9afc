/*
 * Provides reusable one-argument callbacks as companion constants, each a PresetLambda whose type
 * picks its behavior in invoke. Type 2 logs a billing restore error and type 3 logs the restored
 * customer info. Type 4 configures a kotlinx JsonBuilder to ignore unknown keys and encode
 * defaults, and every other type does nothing.
 */
package app.garvarex.client

import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import kotlinx.serialization.json.JsonBuilder

// Shared callbacks; most of them ignore their argument
class PresetLambda(val type: Int): (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (type) {
            0 -> {}
            1 -> {}
            2 -> {
                // The cast throws if this constant receives anything other than a non-null
                // PurchasesError, for example a CustomerInfo.
                val error = result as PurchasesError
                Log.e("VoypBilling", "Error restoring purchases $error")
            }
            3 -> (result as CustomerInfo).let {
                Log.i("VoypBilling", "Purchases restored $it")
            }
            4 -> (result as JsonBuilder).let {
                it.ignoreUnknownKeys = true
                it.encodeDefaults = true
            }
            5 -> {}
            6 -> {}
            7 -> {}
            8 -> {}
            9 -> {}
            else -> {}
        }
    }

    companion object {
        @JvmField val IGNORE_USER = PresetLambda(0)
        @JvmField val IGNORE_LIST = PresetLambda(1)
        @JvmField val LOG_RESTORE_ERROR = PresetLambda(2)
        @JvmField val LOG_PURCHASES_RESTORED = PresetLambda(3)
        @JvmField val CONFIGURE_JSON = PresetLambda(4)
        @JvmField val IGNORE_BYTES = PresetLambda(5)
        @JvmField val IGNORE_BYTES_SECOND = PresetLambda(6)
        @JvmField val IGNORE_BYTES_THIRD = PresetLambda(7)
        @JvmField val IGNORE_LIST_SECOND = PresetLambda(8)
        @JvmField val IGNORE_BYTES_FOURTH = PresetLambda(9)
        /**
         * IGNORE_BYTES_FIFTH uses type 10, which falls into the else branch and does nothing.
         */
        @JvmField val IGNORE_BYTES_FIFTH = PresetLambda(10)
    }
}
