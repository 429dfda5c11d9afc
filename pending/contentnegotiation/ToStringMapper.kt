package contentnegotiation

/**
 * Turns a registration into its converter's text.
 */
class ToStringMapper : Function1<ConverterRegistration, String> {
    override fun invoke(registration: ConverterRegistration): String {
        return registration.converter.toString()
    }

    companion object {
        /**
         * Holds no state, so one shared instance serves all calls.
         */
        @JvmField
        val INSTANCE = ToStringMapper()
    }
}
