package call

import app.garvarex.data.model.VoypUser

class UserOrJsonConfigLambda(val variant: Int) : (Any?) -> Unit {

    /**
     * Variants 0 and 1 only cast to VoypUser and throw ClassCastException on any other type.
     */
    override fun invoke(value: Any?) {
        when (variant) {
            0 -> {
                value as VoypUser
            }
            1 -> {
                value as VoypUser
            }
            else -> (value as O4.i).apply {
                // Sets flags c and a on the O4.i instance.
                c = true
                a = true
            }
        }
    }

    companion object {
        val NOOP_USER_FIRST = UserOrJsonConfigLambda(0)
        val NOOP_USER_SECOND = UserOrJsonConfigLambda(1)
        val JSON_CONFIG = UserOrJsonConfigLambda(2)
    }
}
