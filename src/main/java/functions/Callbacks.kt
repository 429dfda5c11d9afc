package functions

/** Kotlin function types as the credential adapters name them. */
typealias Callback<P, R> = (P) -> R

typealias NullaryCallback<R> = () -> R
