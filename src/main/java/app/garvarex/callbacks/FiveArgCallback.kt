package app.garvarex.callbacks

/**
 * The stream reply callback of a server POST: (chunk, full text, function call, error, canceller),
 * each call filling only the slots of its event.
 */
typealias FiveArgCallback = (Any?, Any?, Any?, Any?, Any?) -> Unit
