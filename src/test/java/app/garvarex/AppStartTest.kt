/*
 * Finds the launcher activity through the package manager's launch intent and runs it with native
 * graphics. It then opens the oldest activity that the launcher started. The test prints that
 * screen's visible texts, saves a 1080x1920 PNG of it, and expects a new user to land on
 * DisclaimerActivity.
 */
package app.garvarex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The start: the launcher activity, through the manifest's LAUNCHER intent, and the first screen it leads to. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun newUserStartsAtTheDisclaimer() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest, so the test does not name the launcher class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume.
        val main = Robolectric.buildActivity(launcher, launch).setup().get()
        // Runs the work the launcher posted to the main looper, so any activity it starts is
        // recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Robolectric hands started activities back newest first; the gates' choice is the oldest.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList().reversed()
        val first = started.first()
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(first.component!!.className) as Class<Activity>, first).setup().get()
        val texts = visibleTexts(screen.window.decorView)
        println("start: ${screen.javaClass.simpleName} shows:\n" + texts.joinToString("\n") { "  $it" })
        savePng(screen.window.decorView, File("target/start-screen.png"))
        assertEquals("DisclaimerActivity", screen.javaClass.simpleName)
    }

    /**
     * Walks the view tree depth first. It skips any view that is not VISIBLE, along with its whole
     * subtree, and keeps only the non-blank TextView texts.
     */
    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun savePng(view: View, file: File) {
        // Measures and lays out the view at the exact bitmap size, so the view draws into the full
        // 1080x1920 bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Creates the target directory if it is missing, so the file can be written.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screen saved to ${file.path}")
    }
}
