/*
 * The two ways a SpeedTester transfer reports failure to its listeners.
 */
package speedtest.model

enum class SpeedTestError {
    CONNECTION_ERROR,
    INVALID_HTTP_RESPONSE
}
