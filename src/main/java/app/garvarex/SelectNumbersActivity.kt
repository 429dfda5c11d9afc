/*
 * Loads and lists numbers the user can choose from. onCreate checks that every required view is
 * present, builds the binding, routes list clicks and pull-to-refresh events to
 * SelectNumbersListener instances built on this activity, and starts the first load. loadNumbers
 * stops in maintenance mode or while a load is running, guarded by the loadingNumbers flag.
 * Otherwise it asks Firebase Auth for a fresh ID token and passes the request and its outcome to
 * RequestTaskListener, TwilioNumbersFailureListener and NumbersResponseHandler. selectedCountry
 * prefills the filter dialog and is sent with each request.
 */
package app.garvarex

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import app.garvarex.client.DialogConfirmListener
import app.garvarex.client.NumbersDialogClickListener
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import app.garvarex.client.DialogsAdapter
import app.garvarex.client.NumbersResponseHandler
import app.garvarex.client.RequestTaskListener
import app.garvarex.client.SelectNumbersListener
import app.garvarex.client.TwilioNumbersFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.stfalcon.chatkit.dialogs.DialogsList
import databinding.ActivitySelectNumbersBinding
import images.DialogsImageLoader
import java.util.Locale
import app.garvarex.util.checkMaintenanceMode
import app.garvarex.util.logEvent

class SelectNumbersActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate only after every view check passes; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySelectNumbersBinding

    /**
     * The filter dialog last shown, kept so onDestroy can dismiss it; each showFilterDialog call
     * replaces the reference.
     */
    var dialog: AlertDialog? = null
    /**
     * Set to true when a load starts; nothing in this class sets it back to false. While it is
     * true, loadNumbers only logs a warning and sends no second request.
     */
    var loadingNumbers: Boolean = false
    var dialogsAdapter: DialogsAdapter? = null
    /**
     * Prefills the filter dialog and is handed to RequestTaskListener on each load; null is passed
     * through unchanged.
     */
    var selectedCountry: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_select_numbers, null, false)
        // Each required view is looked up in turn; the first missing one is reported below
        var missingId = R.id.app_bar
        if (ViewBindings.findChildViewById<AppBarLayout>(view, R.id.app_bar) != null) {
            missingId = R.id.filter
            val filter = ViewBindings.findChildViewById<FloatingActionButton>(view, R.id.filter)
            if (filter != null) {
                missingId = R.id.numbers_list
                val numbersList = ViewBindings.findChildViewById<DialogsList>(view, R.id.numbers_list)
                if (numbersList != null) {
                    missingId = R.id.numbers_not_available
                    val numbersNotAvailable =
                        ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.numbers_not_available)
                    if (numbersNotAvailable != null) {
                        missingId = R.id.pull_to_refresh
                        val pullToRefresh =
                            ViewBindings.findChildViewById<SwipeRefreshLayout>(view, R.id.pull_to_refresh)
                        if (pullToRefresh != null) {
                            missingId = R.id.toolbar
                            if (ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar) != null) {
                                missingId = R.id.toolbar_layout
                                val toolbarLayout =
                                    ViewBindings.findChildViewById<CollapsingToolbarLayout>(view, R.id.toolbar_layout)
                                if (toolbarLayout != null) {
                                    // The layout's root must be a CoordinatorLayout; any other
                                    // root type fails this cast with ClassCastException.
                                    val root = view as CoordinatorLayout
                                    binding = ActivitySelectNumbersBinding(
                                        root, filter, numbersList, numbersNotAvailable, pullToRefresh, toolbarLayout
                                    )
                                    setContentView(root)
                                    // The toolbar was only checked for presence above and is
                                    // looked up again here, after the content view is set.
                                    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
                                    binding.toolbarLayout.title = title

                                    dialogsAdapter =
                                        DialogsAdapter(DialogsImageLoader(28))
                                    dialogsAdapter!!.setOnDialogClickListener(SelectNumbersListener(this))

                                    binding.numbersList.setAdapter(dialogsAdapter)
                                    binding.pullToRefresh.setOnRefreshListener(SelectNumbersListener(this))
                                    binding.filter.setOnClickListener { showFilterDialog() }
                                    // Uppercasing with Locale.ROOT makes "gb" match "GB". With no
                                    // current user or no country, countryUc is null, so the filter
                                    // button stays hidden; only US, CA and GB show it.
                                    val countryUc = voypApplication.currentUser?.country?.uppercase(Locale.ROOT)
                                    binding.filter.visibility =
                                        if ("US" == countryUc || "CA" == countryUc || "GB" == countryUc) View.VISIBLE else View.GONE
                                    // The first load starts as soon as the screen is built.
                                    loadNumbers()
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a check above fails. For example, if numbers_list is absent, missingId
        // still holds R.id.numbers_list and that resource name is reported.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroy() {
        // Dismissing first keeps an open filter dialog from outliving the activity's window;
        // nothing happens when no dialog was shown.
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Throws ClassCastException if the application object is not a VoypApplication.
     */
    val voypApplication: VoypApplication
        get() = this.getApplicationContext() as VoypApplication

    /** Asks for the city to list numbers in; clearing the filter lists the whole country again. */
    fun showFilterDialog() {
        val input = EditText(this)
        input.setText(selectedCountry)
        // OK hands the text field to DialogConfirmListener, the neutral button goes to
        // NumbersDialogClickListener, and Cancel only closes the dialog.
        dialog = AlertDialog.Builder(this).setTitle(R.string.numbers_filter).setView(input)
            .setPositiveButton(android.R.string.ok, DialogConfirmListener(this, input, 0))
            .setNeutralButton(R.string.numbers_filter_clear, NumbersDialogClickListener(this, 0))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun loadNumbers() {
        // In maintenance mode no request is made, and a spinner that is already running, such as
        // one started by a pull gesture, is stopped.
        if (voypApplication.checkMaintenanceMode()) {
            binding.pullToRefresh.setRefreshing(false)
        } else if (loadingNumbers) {
            Log.w("SelectNumbersActivity", "Already loading numbers")
        } else {
            logEvent("load_numbers", null)
            // The empty-state text is hidden and the spinner shown before the request goes out, so
            // the screen shows a load in progress.
            binding.numbersNotAvailable.visibility = View.GONE
            Log.w("SelectNumbersActivity", "loading numbers")
            binding.pullToRefresh.setRefreshing(true)
            loadingNumbers = true
            val voypClient = voypApplication.voypClient
            // Read once here, so changing selectedCountry while the request runs does not affect
            // that request.
            val country = selectedCountry
            val responseHandler = NumbersResponseHandler(this, 2)
            // Numbers are requested once a fresh ID token is available
            val currentUser = FirebaseAuth.getInstance().currentUser
            // getIdToken(true) forces a fresh token. With no signed-in user the task is null, so
            // no request is sent and the load ends with no numbers.
            val tokenTask: Task<GetTokenResult>? = currentUser?.getIdToken(true)
            // When a token task exists, both listener calls return a task, so the elvis branch
            // runs only with no signed-in user and hands null straight to the handler.
            tokenTask?.addOnCompleteListener(RequestTaskListener(voypClient, responseHandler, country, 0))
                ?.addOnFailureListener(TwilioNumbersFailureListener(responseHandler, 0)) ?: responseHandler(null)
        }
    }
}
