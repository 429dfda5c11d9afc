/*
 * Tests the call history list of HomeFragment against the stub server that TestVoypApplication
 * holds. Calls are put straight into the server's account map by `seedCalls`. Then `openHome`
 * builds MainActivity and the tests wait on the fragment's `calls`, `loadingCalls` and
 * `hasMoreCalls`. `shownSummaries` and `shownNames` lay out the RecyclerView so that every row is
 * bound. Those reads also bind the last row, which brings in the next page. The tests cover
 * paging, pull to refresh, the empty state, rows for unknown or withheld callers, search,
 * refreshing one call, and deleting with and without a working server.
 */
package app.garvarex.ui.home

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.TestVoypApplication
import app.garvarex.VoypApplication
import app.garvarex.client.HomeFragmentUpdate
import app.garvarex.client.ListenerRegistry
import app.garvarex.testing.Phone
import app.garvarex.testing.Phone.waitFor
import app.garvarex.ui.call.CallTesting
import app.garvarex.util.formatPhoneNumber
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J4 call history, J5 search and J6 delete, on the main screen of a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class CallHistoryTest {
    /**
     * The server is shared through TestVoypApplication, so seeded calls stay in `backend.accounts`
     * until a test replaces them.
     */
    private val server = TestVoypApplication.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * `idle` runs only the tasks that are already due, while `idleFor` also moves the looper's
     * clock forward by the given time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The user's account on the server, with calls stored as the app posts them. */
    private fun seedCalls(vararg calls: JsonObject) {
        // The profile request is made first because `accounts` must already hold the account;
        // otherwise the `!!` below throws. The body is read to finish the request.
        val connection = URL(server.url + "/api/profile").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer stub-token:ann")
        connection.inputStream.use { it.readBytes() }
        // Calls are keyed by their `callSid`, so seeding a sid again replaces the earlier call, as
        // `oneCallIsRefreshedFromTheServer` does with CA0005.
        calls.forEach { server.backend.accounts["ann"]!!.calls[(it["callSid"] as JsonPrimitive).content] = it }
    }

    /**
     * The number is "+1555123" plus the last four characters of the sid, so "CA0001" gives
     * "+15551230001". The time is now minus `minutesAgo` minutes, so a smaller value makes a newer
     * call.
     */
    private fun call(sid: String, minutesAgo: Long, summary: String? = null, context: String? = null, vararg messages: String) = buildJsonObject {
        put("callSid", sid); put("duration", 30); put("number", "+1555123" + sid.takeLast(4)); put("uid", "ann")
        put("time", Instant.now().minusSeconds(minutesAgo * 60).toString()); put("direction", "outbound")
        summary?.let { put("summary", it) }; context?.let { put("context", it) }
        putJsonArray("messages") { messages.forEach { m -> addJsonObject { put("time", 1L); put("text", m); put("sent", false) } } }
    }

    private fun openHome(): Pair<MainActivity, HomeFragment> {
        // The two flags are stored before the activity is built, so it starts with them already
        // set.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("main_screen_hide_disclaimer", true).putBoolean("welcome", true).apply()
        Phone.signIn("ann@example.com")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity to activity.findHomeFragment()!!
    }

    private fun HomeFragment.sids() = calls.map { it.call.callSid }

    /** Lays the list out tall enough for every row and reads the rows' summaries. */
    private fun HomeFragment.shownSummaries(): List<String> {
        val list = recyclerView!!
        // Measuring exactly 1080 by 40000 px gives the RecyclerView room to lay out and bind every
        // row; rows left unlaid would not be children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 40000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtSummary).text.toString() }
    }

    @Test
    fun callsLoadPageByPageAndRefresh() {
        // This seeds CA0001 to CA0055, with call n made n minutes ago, so CA0001 is the newest and
        // comes first.
        seedCalls(*(1..55).map { call("CA%04d".format(it), it.toLong(), summary = "call $it") }.toTypedArray())
        val (_, home) = openHome()
        waitFor("the first page") { home.calls.size == 50 }
        assertEquals("CA0001", home.sids().first())
        // Reading the summaries binds all 50 rows, including the last, and that asks for the next
        // page.
        assertEquals("call 1", home.shownSummaries().first())
        // Binding the last row asks for the next, older page.
        waitFor("the second page") { home.calls.size == 55 && !home.loadingCalls }
        assertEquals((1..55).map { "CA%04d".format(it) }, home.sids())
        // The second page holds only 55 − 50 = 5 calls, and after it no more are expected.
        assertFalse(home.hasMoreCalls)

        // A call made since then comes on top with a pull to refresh.
        seedCalls(call("CA0100", 0, summary = "the newest"))
        // The listener is read from SwipeRefreshLayout's private `mListener` field and called as a
        // pull would call it. This fails if the library renames that field.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(home.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("the refreshed call") { home.calls.size == 56 && !home.loadingCalls }
        assertEquals("CA0100", home.sids().first())
        assertEquals("the newest", home.shownSummaries().first())
        assertFalse(home.swipeRefreshLayout.isRefreshing)
        assertEquals(View.GONE, home.noCalls.visibility)
    }

    @Test
    fun aNewUserSeesTheEmptyState() {
        val (_, home) = openHome()
        waitFor("the empty state") { home.noCalls.visibility == View.VISIBLE && !home.loadingCalls }
        assertTrue(home.calls.isEmpty())
        assertFalse(home.swipeRefreshLayout.isRefreshing)
    }

    @Test
    fun anUnselectedRowShowsItsAvatar() {
        seedCalls(call("CA0001", 1, summary = "one"))
        val (_, home) = openHome()
        waitFor("the call") { home.calls.size == 1 && !home.loadingCalls }
        home.shownSummaries()
        assertEquals(View.VISIBLE, home.recyclerView!!.getChildAt(0).findViewById<View>(R.id.imageView).visibility)
    }

    @Test
    fun anUnknownCallerIsListedUnderTheCallersNumber() {
        val caller = "+14155550123"
        // The map `+` replaces `direction` with inbound and adds the caller's number in `from`.
        seedCalls(JsonObject(call("CA0001", 1, summary = "one") + mapOf("direction" to JsonPrimitive("inbound"), "from" to JsonPrimitive(caller))))
        val (_, home) = openHome()
        waitFor("the call") { home.calls.size == 1 && !home.loadingCalls }
        val contact = home.calls.single().contact
        assertEquals(app.formatPhoneNumber(caller), contact.name)
        assertEquals(caller, contact.id)
        assertEquals(listOf(caller), contact.numbers)
    }

    @Test
    fun aWithheldCallersRowSaysUnknownNumber() {
        // The second call is inbound with an empty `from` number.
        seedCalls(call("CA0001", 1, summary = "one"), JsonObject(call("CA0002", 2, summary = "two") + mapOf("direction" to JsonPrimitive("inbound"), "from" to JsonPrimitive(""))))
        val (_, home) = openHome()
        waitFor("the calls") { home.calls.size == 2 && !home.loadingCalls }
        val number = app.formatPhoneNumber("+15551230001")
        val unknown = app.getString(R.string.unknown_number)
        // CA0001, one minute old, is listed first and shows the formatted number derived from its
        // sid.
        assertEquals(listOf(number, unknown), home.shownNames())
        // Rebinding the rows in the other order reuses the numbered row for the withheld call.
        home.adapter!!.replaceCalls(home.calls.reversed())
        assertEquals(listOf(unknown, number), home.shownNames())
    }

    private fun HomeFragment.shownNames(): List<String> {
        shownSummaries()
        return (0 until recyclerView!!.childCount).map { recyclerView!!.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString() }
    }

    /**
     * "pizza" is in the summary of CA0001, the context of CA0002 and a message of CA0003. CA0004's
     * positional arguments give it the context "pizza", and CA0005 does not contain it at all.
     */
    private fun seedSearchable() = seedCalls(
        call("CA0001", 1, summary = "Ordered a PIZZA"),
        call("CA0002", 2, context = "book a table for pizza night"),
        call("CA0003", 3, null, null, "we close at nine", "Pizza is ready"),
        call("CA0004", 4, "dentist appointment", "pizza", "nothing"),
        call("CA0005", 5, summary = "car repair"),
    )

    private fun MainActivity.search(text: String) {
        searchText.setText(text)
        // The clock is moved 600 ms so that any work the text change delays by up to that time has
        // run.
        idleFor(600)
    }

    @Test
    fun searchFiltersTheLoadedCallsBySummaryContextAndMessages() {
        seedSearchable()
        val (main, home) = openHome()
        waitFor("the calls") { home.calls.size == 5 && !home.loadingCalls }
        // The first tap on Search, from the menu, shows the field with focus.
        main.menuView.performClick()
        idleFor(600)
        main.searchButton.performClick()
        assertEquals(View.VISIBLE, main.searchText.visibility)
        assertTrue(main.searchText.hasFocus())
        // Summary first, then context, then the messages, ignoring case.
        main.search("pizza")
        assertEquals(listOf("CA0001", "CA0002", "CA0003", "CA0004"), home.sids())
        main.search("NINE")
        assertEquals(listOf("CA0003"), home.sids())
        assertEquals(listOf("we close at nine"), home.shownSummaries())
        // An empty query must bring back all five loaded calls.
        main.search("")
        assertEquals(5, home.sids().size)
    }

    @Test
    fun oneCallIsRefreshedFromTheServer() {
        seedSearchable()
        val (_, home) = openHome()
        waitFor("the calls") { home.calls.size == 5 && !home.loadingCalls }

        // The server has a new summary for the last call (an FCM "call" message does this).
        seedCalls(call("CA0005", 5, summary = "car repair: pizza delivery van"))
        // Reseeding CA0005 changes its summary on the server. The update, built from the app's
        // listener registry and that sid, is then expected to refetch just that call.
        HomeFragmentUpdate((app as VoypApplication).listenerRegistry.value as ListenerRegistry, "CA0005").update()
        idleFor(2000)
        waitFor("the refreshed call") { home.calls.last().call.summary == "car repair: pizza delivery van" }
        // The count stays at 5, so the refreshed call replaces its row rather than being added.
        assertEquals(5, home.calls.size)
        assertEquals("car repair: pizza delivery van", home.shownSummaries().last())
    }

    @Test
    fun selectedCallsAreDeleted() {
        seedCalls(call("CA0001", 1, summary = "one"), call("CA0002", 2, summary = "two"), call("CA0003", 3, summary = "three"))
        val (main, home) = openHome()
        waitFor("the calls") { home.calls.size == 3 && !home.loadingCalls }
        home.shownSummaries()
        val rows = home.recyclerView!!
        // A long press selects a row and shows the delete button; a second one unselects it.
        rows.getChildAt(0).performLongClick()
        rows.getChildAt(2).performLongClick()
        rows.getChildAt(1).performLongClick()
        rows.getChildAt(1).performLongClick()
        idle()
        assertEquals(View.VISIBLE, main.deleteButton.visibility)

        main.deleteButton.performClick()
        // The confirmation is read from `currentDialog`, and its positive button deletes the
        // calls.
        val confirm = main.currentDialog as AlertDialog
        assertEquals("Delete the selected calls from the history?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(300)
        waitFor("the deletions") { home.sids() == listOf("CA0002") && !home.swipeRefreshLayout.isRefreshing }
        // The server must hold only the kept call, not just the list.
        assertEquals(setOf("CA0002"), server.backend.accounts["ann"]!!.calls.keys)
        assertEquals(listOf("two"), home.shownSummaries())
        // After another 300 ms the delete button is hidden, since nothing is selected any more.
        idleFor(300)
        assertEquals(View.GONE, main.deleteButton.visibility)
    }

    @Test
    fun aFailedDeletionKeepsTheCallAndEndsTheRefresh() {
        seedCalls(call("CA0001", 1, summary = "one"))
        val (main, home) = openHome()
        waitFor("the calls") { home.calls.size == 1 && !home.loadingCalls }
        home.shownSummaries()
        home.recyclerView!!.getChildAt(0).performLongClick()
        idle()
        // The server answers every request with an error.
        CallTesting.remoteConfig("server" to server.url + "/down")
        main.deleteButton.performClick()
        (main.currentDialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(300)
        waitFor("the failed deletion") { !home.swipeRefreshLayout.isRefreshing }
        // The call stays both in the list and on the server, and the refresh indicator has
        // stopped.
        assertEquals(listOf("CA0001"), home.sids())
        assertEquals(setOf("CA0001"), server.backend.accounts["ann"]!!.calls.keys)
    }
}
