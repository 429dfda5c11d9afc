package app.garvarex.client

/**
 * The screen that shows the current call; the session keeps it in callScreen.
 */
interface CallHost
