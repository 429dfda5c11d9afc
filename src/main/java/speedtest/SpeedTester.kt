/*
 * Times an HTTP download or upload with HttpURLConnection and turns the bytes moved and the
 * nanoseconds taken into a SpeedTestResult. While a Task transfers, it writes started, done and
 * total, and the timer made by initReportTask reads them through report on its own thread, which
 * is why they are volatile. Each transfer ends by calling onComplete on every listener, or onError
 * through fail, and it resets started so that report returns null afterwards. Progress is logged
 * only while a timer from initReportTask is running.
 */
package speedtest

import app.garvarex.util.SpeedTestRunner
import speedtest.model.SpeedTestError
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * Measures one HTTP download or upload at a time on the calling thread and tells every listener
 * when it ends.
 */
class SpeedTester {
    val listeners = ArrayList<SpeedTestRunner>()
    /** Progress report period in ms; -1 reports nothing. */
    var reportInterval: Int = -1
    val task = Task()
    private var reportTimer: Timer? = null

    fun initReportTask(interval: Int) {
        reportTimer?.cancel()
        // Any earlier timer is cancelled first, so only one reporter runs at a time. The daemon
        // timer waits one interval and then fires once per interval.
        reportTimer = fixedRateTimer("speed-test-report", true, interval.toLong(), interval.toLong()) {
            task.report()?.let { (percent, result) -> SpeedTestRunner.logProgress(percent, result) }
        }
    }

    inner class Task {
        var isReportIntervalStarted: Boolean = false
        @Volatile private var started = 0L
        @Volatile private var done = 0L
        @Volatile private var total = 0L

        fun startDownloadRequest(url: String) = transfer(url, null)

        fun startUploadRequest(size: Int, url: String) = transfer(url, size)

        fun report(): Pair<Float, SpeedTestResult>? {
            // Returns null before a transfer, after one ends, or while a download's length is
            // unknown, because contentLengthLong gives -1. Example: 4096 of 16384 bytes gives
            // 25.0.
            if (started == 0L || total <= 0L) return null
            return Pair(done * 100f / total, rate(done, System.nanoTime() - started))
        }

        private fun transfer(url: String, uploadSize: Int?) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                started = System.nanoTime()
                done = 0L
                if (uploadSize != null) {
                    total = uploadSize.toLong()
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setFixedLengthStreamingMode(uploadSize)
                    connection.outputStream.use { out ->
                        val chunk = ByteArray(8192)
                        while (done < total) {
                            // The last write is trimmed to what is left. For 20000 bytes the
                            // writes are 8192, 8192 and 3616.
                            val n = minOf(chunk.size.toLong(), total - done).toInt()
                            out.write(chunk, 0, n)
                            done += n
                        }
                    }
                }
                // For an upload the status is read only after the whole body has been sent. Any
                // code outside 200..299 ends the transfer through fail.
                val code = connection.responseCode
                if (code !in 200..299) {
                    connection.disconnect()
                    fail(SpeedTestError.INVALID_HTTP_RESPONSE, "HTTP $code from $url")
                    return
                }
                if (uploadSize == null) {
                    // A download's total is known only once the response has arrived.
                    total = connection.contentLengthLong
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            done += n
                        }
                    }
                }
                connection.disconnect()
                val result = rate(done, System.nanoTime() - started)
                started = 0L
                if (uploadSize != null) reportTimer?.cancel()
                // The listeners are copied first, so a listener that adds or removes listeners
                // inside its callback does not disturb this loop.
                listeners.toList().forEach { it.onComplete(result) }
            } catch (e: IOException) {
                fail(SpeedTestError.CONNECTION_ERROR, e.message ?: e.toString())
            }
        }

        private fun fail(error: SpeedTestError, message: String) {
            started = 0L
            reportTimer?.cancel()
            listeners.toList().forEach { it.onError(error, message) }
        }

        private fun rate(bytes: Long, nanos: Long): SpeedTestResult {
            // The nanoseconds are clamped to at least 1 so the division never divides by zero.
            // Example: 1000000 bytes in 2000000000 ns gives 2.000000000 s, 500000.00 octet/s and
            // 4000000.00 bit/s.
            val seconds = BigDecimal(maxOf(nanos, 1L)).divide(BigDecimal(1_000_000_000L), 9, RoundingMode.HALF_UP)
            val octets = BigDecimal(bytes).divide(seconds, 2, RoundingMode.HALF_UP)
            return SpeedTestResult(octets.multiply(BigDecimal(8)), octets)
        }
    }
}
