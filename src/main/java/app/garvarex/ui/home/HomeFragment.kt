/*
 * Shows the signed-in user's call list on the home screen and keeps it in step with paging,
 * pull-to-refresh, selection and deletion. onCreateView registers the fragment as a listener,
 * builds a new CallsAdapter and seeds the local calls list from the activity-scoped
 * CallsViewModel, and onDestroyView undoes each of those steps. onResume and the swipe gesture
 * drive loadCalls. In demo mode loadCalls fills the adapter with sample entries; otherwise it
 * requests calls after fetching an ID token, guarded by the loadingCalls and hasMoreCalls flags.
 * toggleSelection and removeCall edit the calls list and notify the adapter by position, and
 * toggleSelection also shows or hides the host activity's delete button.
 */
package app.garvarex.ui.home

import app.garvarex.util.checkMaintenanceMode
import app.garvarex.util.getBooleanPref
import app.garvarex.util.setViewVisibilityAnimated

import android.content.Intent
import android.icu.text.DateFormat
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.garvarex.MainActivity
import app.garvarex.ui.call.CallLogActivity
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.client.CallStartLambda
import app.garvarex.client.CallsRequestListener
import app.garvarex.client.FragmentListener
import app.garvarex.client.ListenerRegistry
import app.garvarex.client.SortComparator
import app.garvarex.client.VoypClient
import app.garvarex.data.AppSettingsProvider
import app.garvarex.data2.VoypContact
import app.garvarex.data.model.VoypCall
import app.garvarex.data.model.VoypCallMessage

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

import deserialized.DeferredComputation

import calls.CallEntry
import calls.CallsAdapter
import calls.CallsViewModel

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Date
import java.util.UUID

class HomeFragment : Fragment(), FragmentListener {

    /**
     * DeferredComputation builds the value on first access, and voypApplication reads it through a
     * cast that throws ClassCastException if the value is of any other type.
     */
    val applicationLazy = lazy(DeferredComputation(this, 25))

    var callsViewModel: CallsViewModel? = null
    var recyclerView: RecyclerView? = null
    var adapter: CallsAdapter? = null
    lateinit var noCalls: View
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Set when a request starts and cleared when a new view is created; while it is true, further
     * loadCalls invocations log a warning and return.
     */
    var loadingCalls: Boolean = false
    var currentCall: CallEntry? = null
    var searchQuery: String? = null
    /**
     * Consulted only when the before date is later than the epoch, which includes the initial load
     * from onResume; pull-to-refresh passes no before date and so ignores it.
     */
    var hasMoreCalls: Boolean = true
    val dateFormat = DateFormat.getDateInstance(DateFormat.FULL)
    /**
     * Positions found in this list are passed straight to the adapter's notify calls in
     * toggleSelection and removeCall.
     */
    val calls: ArrayList<CallEntry> = ArrayList()

    val voypApplication: VoypApplication
        get() = applicationLazy.value as VoypApplication

    /**
     * requireActivity throws IllegalStateException when the fragment is detached; a host of any
     * other type yields null, so callers using ?.let skip the menu, animation and delete-button
     * updates.
     */
    fun getMainActivity(): MainActivity? {
        val activity: android.app.Activity = requireActivity()
        if (activity is MainActivity) { return activity }
        return null
    }

    /**
     * Flips the entry's flagged state and redraws its row. It then shows the delete button with a
     * 200 ms animation while at least one adapter entry is flagged, and hides it otherwise. If the
     * entry is not in calls, only the flip happens.
     */
    fun toggleSelection(entry: CallEntry) {
        entry.flagged = !entry.flagged
        val indexOf: Int = calls.indexOf(entry)
        if (indexOf >= 0) {
            adapter?.notifyItemChanged(indexOf)
            val adapter: CallsAdapter? = adapter
            // A missing adapter or an empty list hides the button, just as a list with no flagged
            // entries does.
            if (adapter == null || adapter.getCalls().isEmpty()) {
                getMainActivity()?.let { setViewVisibilityAnimated(View.GONE, 200L, it.deleteButton) }
            } else if (
                adapter.getCalls().any { call: CallEntry -> call.flagged }
            ) {
                getMainActivity()?.let { setViewVisibilityAnimated(View.VISIBLE, 200L, it.deleteButton) }
            } else {
                getMainActivity()?.let { setViewVisibilityAnimated(View.GONE, 200L, it.deleteButton) }
            }
        }
    }

    /**
     * Null dates become Date(0), and a before date of 0 skips the hasMoreCalls check.
     * Pull-to-refresh passes null and the newest call's date, so it is never stopped by that
     * check, while onResume's loadCalls(Date(), null) can be.
     */
    fun loadCalls(before: Date?, after: Date?) {
        // Demo mode shows a fixed set of sample calls instead of loading them
        if (voypApplication.getBooleanPref("demo", false)) {
            // Each sample gets a timestamp a growing number of milliseconds in the past (0 here,
            // 34005000 next, up to 204030000, about two and a half days), formatted as ISO-8601
            // with the system zone's offset.
            val drCal: Date = Date()
            val drDate: String = ZonedDateTime.ofInstant(drCal.toInstant(), ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            val drContact = VoypContact()
            drContact.name = ("Dr Tucker")
            drContact.numbers.add("+15551234567")
            val drEntry = CallEntry("", drContact, VoypCall(UUID.randomUUID().toString(), 0, drContact.numbers.first(), "demo", drDate, arrayListOf(VoypCallMessage(drCal.time, "Hello this is Dr. James Tucker's office", false))))

            val pizzaCal: Date = Date(System.currentTimeMillis() - 34005000)
            val pizzaDate: String = ZonedDateTime.ofInstant(pizzaCal.toInstant(), ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            val pizzaContact = VoypContact()
            pizzaContact.name = ("Pizza Palace")
            pizzaContact.numbers.add("+15551234567")
            // Message times add increasing millisecond steps to the call time, so the messages
            // keep their order.
            val pizzaEntry = CallEntry("", pizzaContact, VoypCall(UUID.randomUUID().toString(), 0, pizzaContact.numbers.first(), "demo", pizzaDate, arrayListOf(
                    VoypCallMessage(pizzaCal.getTime(), "Hello Good Morning, how can I help", false),
                    VoypCallMessage(pizzaCal.getTime() + 1, "Hello, I'm calling on behalf of John Doe. John Would like to take order a large pepperoni pizza for takeaway", true),
                    VoypCallMessage(pizzaCal.getTime() + 10000, "Sure no problem. Would you like extra cheese on top of that?", false),
                    VoypCallMessage(pizzaCal.getTime() + 15000, "No extra cheese needed, just a large pepperoni pizza for takeaway please.", true),
                    VoypCallMessage(pizzaCal.getTime() + 22000, "OK great, your pizza should be ready in 15 minutes, anything I can help you with", false),
                    VoypCallMessage(pizzaCal.getTime() + 30000, "No, thank you. Just the large pepperoni pizza for takeaway will be all for now.", true)
                )))

            val morningCal: Date = Date(System.currentTimeMillis() - 68010000)
            val morningDate: String = ZonedDateTime.ofInstant(morningCal.toInstant(), ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            val morningContact = VoypContact()
            morningContact.name = ("555 345 980")
            morningContact.numbers.add("+15551234567")
            val morningEntry = CallEntry("", morningContact, VoypCall(UUID.randomUUID().toString(), 0, morningContact.numbers.first(), "demo", morningDate, arrayListOf(VoypCallMessage(morningCal.getTime(), "Hello Good Morning, how can I help?", false))))

            val vetCal: Date = Date(System.currentTimeMillis() - 136020000)
            val vetDate: String = ZonedDateTime.ofInstant(vetCal.toInstant(), ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            val vetContact = VoypContact()
            vetContact.name = ("Vet Pet")
            vetContact.numbers.add("+15551234567")
            val vetEntry = CallEntry("", vetContact, VoypCall(UUID.randomUUID().toString(), 0, vetContact.numbers.first(), "demo", vetDate, arrayListOf(VoypCallMessage(vetCal.getTime(), "Hello this is Susan from Vet Pet", false))))

            val unknown1Cal: Date = Date(System.currentTimeMillis() - 170025000)
            val unknown1Date: String = ZonedDateTime.ofInstant(unknown1Cal.toInstant(), ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            val unknown1Contact = VoypContact()
            unknown1Contact.name = ("555 123 4567")
            unknown1Contact.numbers.add("+15551234567")
            val unknown1Entry = CallEntry("", unknown1Contact, VoypCall(UUID.randomUUID().toString(), 0, unknown1Contact.numbers.first(), "demo", unknown1Date, arrayListOf(VoypCallMessage(unknown1Cal.getTime(), "Press 1 for English press 2 for Spanish", false))))

            val unknown2Cal: Date = Date(System.currentTimeMillis() - 204030000)
            val unknown2Date: String = ZonedDateTime.ofInstant(unknown2Cal.toInstant(), ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            val unknown2Contact = VoypContact()
            unknown2Contact.name = ("555 322 7653")
            unknown2Contact.numbers.add("+15551234567")
            val unknown2Entry = CallEntry("", unknown2Contact, VoypCall(UUID.randomUUID().toString(), 0, unknown2Contact.numbers.first(), "demo", unknown2Date, arrayListOf(VoypCallMessage(unknown2Cal.getTime(), "Press 1 for English press 2 for Spanish", false))))

            val unsortedEntries: ArrayList<CallEntry> = arrayListOf(drEntry, pizzaEntry, morningEntry, vetEntry, unknown1Entry, unknown2Entry)
            if (unsortedEntries.size > 1) {
                unsortedEntries.sortWith(SortComparator(14))
            }
            // Demo data goes straight into the adapter through replaceCalls without touching
            // calls, the ViewModel or loadingCalls, and the method returns before the maintenance
            // and network steps.
            noCalls.visibility = View.GONE
            swipeRefreshLayout.isRefreshing = false
            adapter?.replaceCalls(unsortedEntries)
            return
        }
        // In maintenance mode the refresh spinner is stopped and no request is made.
        if (voypApplication.checkMaintenanceMode()) {
            swipeRefreshLayout.isRefreshing = false
            return
        }
        val beforeDate: Date = before ?: Date(0)
        val afterDate: Date = after ?: Date(0)
        if (loadingCalls) {
            Log.w("HomeFragment", "Already loading calls")
            return
        }
        if (beforeDate.getTime() > 0) {
            if (!hasMoreCalls) {
                Log.w("HomeFragment", "User has no more calls")
                return
            }
        }
        Log.w("HomeFragment", "loading calls before $beforeDate, after $afterDate")
        swipeRefreshLayout.isRefreshing = true
        loadingCalls = true
        val activity: FragmentActivity? = activity
        // The client comes from the host activity's settings, so the request is built only while
        // the fragment is attached.
        if (isAdded() && activity != null) {
            val voypClient: VoypClient = AppSettingsProvider.from(activity).voypClient
            val callback = CallStartLambda(this, afterDate, beforeDate)
            // Calls are requested once the signed-in user's ID token is available
            val task: Task<*>? = FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                ?.addOnCompleteListener(CallsRequestListener(voypClient, beforeDate.getTime(), afterDate.getTime(), callback))
            // With no signed-in user the ?. chain yields null, and the callback runs at once with
            // two nulls instead of waiting for a token result.
            if (task == null) {
                callback.invoke(null, null)
            }
        }
    }

    @Synchronized
    fun removeCall(sid: String) {
        val iterator = calls.iterator()
        var indexOf = 0
        while (true) {
            if (!iterator.hasNext()) {
                indexOf = -1
                break
            } else {
                if (iterator.next().call.callSid == sid) { break }
                indexOf = indexOf + 1
            }
        }
        if (indexOf >= 0) {
            calls.removeAt(indexOf)
            adapter?.notifyItemRemoved(indexOf)
            // The ViewModel list is edited in place, so a view rebuilt later in onCreateView does
            // not bring the removed call back.
            callsViewModel?.let { viewModel ->
                val liveDatalist = viewModel.callsLiveData?.value
                if (liveDatalist != null) {
                    liveDatalist.removeAll { it.call.callSid == sid }
                }
            }
        }
    }

    /** Opens the call's transcript and summary. */
    fun loadCallDetail(call: VoypCall, entry: CallEntry) {
        // putExtra with a VoypCall needs it to be Parcelable or Serializable; the SID and number
        // are also passed as separate string extras.
        val intent = Intent(requireActivity(), CallLogActivity::class.java)
        intent.putExtra("call", call)
        intent.putExtra("sid", call.callSid)
        intent.putExtra("number", call.number)
        startActivity(intent)
    }

    /**
     * Registers this fragment in the application's listener registry, skipping it when already
     * present so rebuilt views add no duplicates. It also resets loadingCalls, because a request
     * from an earlier view may have left it set.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val listeners = (voypApplication.listenerRegistry.value as ListenerRegistry).listeners
        if (!listeners.contains(this)) {
            listeners.add(this)
        }

        Log.w("VoypCallNotifier", "registered listeners " + listeners.size)

        loadingCalls = false
        getMainActivity()?.showMenu()

        // A fresh adapter is built for every view because onDestroyView sets the field to null.
        adapter = CallsAdapter(this)

        val inflateLayout: View = inflater.inflate(R.layout.fragment_home, group, false)
        recyclerView = inflateLayout.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(getActivity())

        noCalls = inflateLayout.findViewById(R.id.noCallsLayout)

        swipeRefreshLayout = inflateLayout.findViewById(R.id.myPullToRefresh)
        swipeRefreshLayout.setOnRefreshListener { loadCalls(null, currentCall?.date) }
        // The ViewModel is scoped to the activity, so its list outlives this view. It is copied
        // into calls only when it holds entries; an empty or missing list leaves calls unchanged.
        callsViewModel = ViewModelProvider(requireActivity()).get(CallsViewModel::class.java)
        val callList = callsViewModel?.callsLiveData?.value
        if (callList != null) {
            if (callList.isNotEmpty()) {
                calls.clear()
                calls.addAll(callList)
            }
        }
        recyclerView?.adapter = adapter

        return inflateLayout
    }

    /**
     * Unregisters the listener and drops the view-bound state, so the next onCreateView starts
     * from an empty calls list and a new adapter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val listeners = (voypApplication.listenerRegistry.value as ListenerRegistry).listeners
        listeners.remove(this)

        Log.w("VoypCallNotifier", "registered listeners " + listeners.size)

        currentCall = null
        calls.clear()
        adapter = null
        callsViewModel = null
        recyclerView?.removeAllViews()
        recyclerView = null
    }

    /**
     * The first adapter entry becomes currentCall, whose date later bounds pull-to-refresh; when
     * the adapter is empty or absent, a load of calls before now starts. The host activity's intro
     * animation then plays.
     */
    override fun onResume() {
        super.onResume()
        val calls: ArrayList<CallEntry>? = adapter?.getCalls()
        currentCall = calls?.firstOrNull()
        if (currentCall == null) {
            loadCalls(Date(), null)
        }
        getMainActivity()?.playIntroAnimation()
    }
}
