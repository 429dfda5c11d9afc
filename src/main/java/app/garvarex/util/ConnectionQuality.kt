package app.garvarex.util

/** How a speed test rated the connection; FAIL when the test itself failed. */
enum class ConnectionQuality {
    FAST,
    AVERAGE,
    SLOW,
    FAIL
}
