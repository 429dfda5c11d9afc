package app.garvarex.util

import android.content.Intent
import android.view.View
import app.garvarex.MainActivity
import app.garvarex.testing.Dialer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J10: the connection test that runs when the call panel opens, and its verdict on the panel. */
@RunWith(RobolectricTestRunner::class)
class ConnectionSpeedTest {
    @Test
    fun callPanelTestsTheConnectionAndShowsTheVerdict() {
        // Any loopback speed is below this "fast" floor, well above the "slow" one.
        Dialer.readyUser(mapOf("speed_test" to true, "speed_high" to 1_000_000_000_000L))
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("app.garvarex.action", "app.garvarex.call").putExtra("app.garvarex.number", "+14155550199")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val panel = main.callContextFragment!!
        Dialer.waitFor { panel.quality != null }
        assertEquals(ConnectionQuality.AVERAGE, panel.quality)
        assertEquals(View.VISIBLE, panel.statusText!!.visibility)
        assertEquals("Average connection: the call may lag", panel.statusText!!.text.toString())

        // The status before a call shows on the same line.
        panel.quality = ConnectionQuality.OFFLINE
        panel.updateStatus()
        assertEquals("The phone line is offline", panel.statusText!!.text.toString())
    }
}
