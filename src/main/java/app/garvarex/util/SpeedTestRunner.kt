/*
 * Runs a two-phase speed test with a SpeedTester, using a kind 0 RequestBuilder as state. start
 * requests the download URL from second. The first onComplete stores that result in fourth and
 * starts an upload to third. The next onComplete stores the upload result in fifth, rates both
 * results as FAST, AVERAGE or SLOW, and delivers the rating on the main dispatcher. onError logs
 * an event and delivers FAIL instead. Since fourth being non-null marks the download as done, a
 * state object that has already run treats every later completion as an upload.
 */
package app.garvarex.util

import android.content.Context
import android.util.Log
import androidx.core.os.bundleOf
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import speedtest.SpeedTestResult
import speedtest.SpeedTester
import speedtest.model.SpeedTestError

class SpeedTestRunner(
    private val state: RequestBuilder,
    private val tester: SpeedTester,
    private val callback: (Any?, Any?) -> Unit
) {

    fun onComplete(result: SpeedTestResult) {
        val context = state.first as Context
        val rateInBitPerSec = result.transferRateBit
        val rateInOctetPerSec = result.transferRateOctet

        // A null fourth identifies this completion as the download.
        if (state.fourth == null) {
            Log.i("SPEED_TEST", "[DOWNLOAD COMPLETED] rate in octet/s : $rateInOctetPerSec")
            Log.i("SPEED_TEST", "[DOWNLOAD COMPLETED] rate in bit/s   : $rateInBitPerSec")

            state.fourth = result

            // Now upload
            try {
                val uploadUrl = state.third as String
                val task = tester.task
                val reportInterval = tester.reportInterval
                // The report task is started at most once per task, and a reportInterval of -1
                // skips it.
                if (reportInterval != -1 && !task.isReportIntervalStarted) {
                    tester.initReportTask(reportInterval)
                    task.isReportIntervalStarted = true
                }
                // Upload 1 MiB
                task.startUploadRequest(1048576, uploadUrl)
            } catch (e: Exception) {
                context.logError(e)
                // No upload starts on failure, so no second completion follows: the error is
                // reported instead.
                onError(SpeedTestError.CONNECTION_ERROR, e.toString())
                return
            }

        } else {
            Log.i("SPEED_TEST", "[UPLOAD COMPLETED] rate in octet/s : $rateInOctetPerSec")
            Log.i("SPEED_TEST", "[UPLOAD COMPLETED] rate in bit/s   : $rateInBitPerSec")

            state.fifth = result

            // Parse result and pass it back.
            val countryCode = app.garvarex.util.countryCode
            // coerceAtLeast sets floors of 100000 and 1000000 bit/s, so an unset or lower remote
            // value is raised. Both rates must be strictly above a threshold. For example, a
            // download of 2000000 and an upload of 500000 fail the high threshold but pass the low
            // one, giving AVERAGE.
            val lowSpeedThreshold = 100000L.coerceAtLeast(FirebaseRemoteConfig.getInstance().getLong("speed_low"))
            val highSpeedThreshold = 1000000L.coerceAtLeast(FirebaseRemoteConfig.getInstance().getLong("speed_high"))
            val downloadResult = (state.fourth as SpeedTestResult).transferRateBit
            val uploadResult = (state.fifth as SpeedTestResult).transferRateBit
            val speedTestingResult = if (downloadResult.toLong() > highSpeedThreshold && uploadResult.toLong() > highSpeedThreshold) {
                context.logEvent("speed_test_fast", null)
                ConnectionQuality.FAST
            } else if (downloadResult.toLong() > lowSpeedThreshold && uploadResult.toLong() > lowSpeedThreshold) {
                context.logEvent("speed_test_average", null)
                ConnectionQuality.AVERAGE
            } else {
                context.logEvent("speed_test_slow", null)
                ConnectionQuality.SLOW
            }
            // The rating is delivered together with state, so the receiver can read both results
            // from fourth and fifth.
            MainScope().launch {
                deliverQuality(callback, speedTestingResult, state)
            }
        }
    }

    fun onError(speedTestError: SpeedTestError, errorMessage: String) {
        val context = state.first as Context
        // The error is logged as an event with its message and type, then FAIL is delivered on the
        // main dispatcher.
        context.logEvent("speed_test_error", bundleOf("message" to errorMessage, "error" to speedTestError.toString()))
        MainScope().launch {
            deliverFailure(callback, speedTestError)
        }
    }

    companion object {

        /** Starts the download half; the upload follows from onComplete. */
        fun start(state: RequestBuilder, tester: SpeedTester) {
            // Only the download starts here; onComplete must be the listener the tester reports
            // to, for the upload to follow.
            tester.task.startDownloadRequest(state.second as String)
        }

        /**
         * Logs only; the progress it reports does not change any state.
         */
        fun logProgress(percent: Float, speedTestReport: SpeedTestResult) {
            Log.i("SPEED_TEST", "[PROGRESS] progress : $percent%")
            Log.i("SPEED_TEST", "[PROGRESS] rate in octet/s : ${speedTestReport.transferRateOctet}")
            Log.i("SPEED_TEST", "[PROGRESS] rate in bit/s   : ${speedTestReport.transferRateBit}")
        }
    }

}

private fun deliverQuality(callback: (Any?, Any?) -> Unit, quality: ConnectionQuality, state: RequestBuilder) =
    callback(quality, state)

// A failed test reads as a FAIL quality, so the next showing of the call context tests again.
private fun deliverFailure(callback: (Any?, Any?) -> Unit, error: SpeedTestError) =
    callback(ConnectionQuality.FAIL, error)
