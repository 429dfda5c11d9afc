package app.garvarex.util

/**
 * How a speed test rated the connection (FAIL when the test itself failed), or the status before a
 * call: permissions missing, the phone line offline, ready.
 */
enum class ConnectionQuality {
    FAST,
    AVERAGE,
    SLOW,
    FAIL,
    MISSING_PERMISSIONS,
    OFFLINE,
    READY
}
