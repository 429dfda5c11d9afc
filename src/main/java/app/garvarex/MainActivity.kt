/*
 * Hosts the main screen: bottom navigation over a nav host, a dialer, a search field, a menu and
 * an embedded call-context panel. It also turns incoming intents into an email-link sign-in, a
 * call, the call-context screen or the settings tab. onCreate binds views and listeners,
 * onPostCreate passes the launching intent to onNewIntent, and onResume runs a chain of gates:
 * Play services, disclaimer, welcome, sign-in, then the update check and profile. Calls pass
 * isSetupComplete before setCallContextVisible animates the panel and swaps it with the menu. The
 * Play services and call-permission dialogs are kept in currentDialog so that onPause can dismiss
 * them.
 */
package app.garvarex

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController

import app.garvarex.ui.DisclaimerActivity
import app.garvarex.ui.call.CallContextActivity
import app.garvarex.ui.call.CallContextFragment
import app.garvarex.ui.home.HomeFragment
import app.garvarex.ui.home.WelcomeActivity

import app.garvarex.data.model.VoypCallMessage

import com.firebase.ui.auth.AuthUI
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso

import app.garvarex.callbacks.BackPressedCallback
import app.garvarex.callbacks.FailureCallback

import app.garvarex.client.ActivityResultHandler
import app.garvarex.client.AppUpdateLambda
import app.garvarex.client.ClickHandler
import app.garvarex.client.DismissClearListener
import app.garvarex.client.EditorActionListener
import app.garvarex.client.PhoneAuthCallback
import app.garvarex.client.editTextUpdateCoroutine
import app.garvarex.client.layoutUpdateCoroutine
import app.garvarex.client.FocusChangeListener
import app.garvarex.client.ForwardingCallback
import app.garvarex.client.MainNavListener
import app.garvarex.client.PermissionDialogListener
import app.garvarex.client.SearchTextWatcher
import app.garvarex.client.UserLambda
import app.garvarex.client.ViewVisibilityAction

import app.garvarex.util.ConnectionQuality
import app.garvarex.util.RemoteConfigListener
import app.garvarex.util.findContact
import app.garvarex.util.formatE164
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getDeviceCountry
import app.garvarex.util.getStringPref
import app.garvarex.util.hideKeyboard
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.phoneUtil
import app.garvarex.util.setViewVisibilityAnimated

import calls.CallEntry

import app.animation.AnimatorStarter

import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import call.AnimationEndListener
import call.CallContextItemSelectedListener
import call.FetchSpeedTestServers
import call.ListLoadCallback

import java.util.Locale

class MainActivity : AppCompatActivity() {
    /**
     * The application is resolved on first use and cast to VoypApplication; the cast throws if the
     * manifest names a different Application class.
     */
    private val appLazy by lazy { application as VoypApplication }
    /**
     * Every lateinit view below is assigned in onCreate, so touching one before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var logoView: View
    lateinit var titleView: View
    lateinit var dialerView: View
    lateinit var dialpadButton: View
    lateinit var deleteButton: View
    lateinit var contextButton: View
    lateinit var searchButton: View
    lateinit var menuView: View
    var callJob: Job? = null
    var searchJob: Job? = null
    val voypApplication: VoypApplication
        get() = appLazy
    lateinit var menuButtons: View
    lateinit var userName: TextView
    lateinit var name: TextView
    lateinit var statusText: TextView
    lateinit var userImage: ImageView
    lateinit var contactsImage: ImageView
    /**
     * Created in onCreate; playIntroAnimation gives it an AnimatorSet and then calls animate.
     */
    lateinit var renderer: AnimatorStarter
    lateinit var numberText: TextInputEditText
    /**
     * Null when the layout has no CallContextFragment under call_context_view; startCall then
     * fills nothing, and setCallContextVisible only toggles the menu.
     */
    var callContextFragment: CallContextFragment? = null
    /**
     * Set by the Play services dialog in onResume and by requestCallPermissions; onPause dismisses
     * and clears it.
     */
    var currentDialog: AlertDialog? = null
    lateinit var searchText: TextInputEditText
    /**
     * registerForActivityResult must run before the activity reaches STARTED, which is why both
     * launchers are property initializers; they share ActivityResultHandler and differ only in the
     * integer passed to it.
     */
    val emailLinkLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 0))
    val preferencesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 1))

    /**
     * True when every permission is granted. An empty argument list returns true.
     */
    fun hasPermissions(vararg permissions: String) = permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Animates only menuButtons, through setViewVisibilityAnimated with a 200L duration argument;
     * menuView is left as it is.
     */
    fun hideMenuButtons() = setViewVisibilityAnimated(View.GONE, 200L, this.menuButtons)

    /**
     * The buttons go GONE at once without animation, so only the outer menuView visibly animates
     * away.
     */
    fun hideMenu() {
        this.menuButtons.visibility = View.GONE
        setViewVisibilityAnimated(View.GONE, 200L, this.menuView)
    }

    /**
     * The settings ask for the link to be handled in the app, with the Android package set to
     * install if missing and minimum version "12". The flow waits for Remote Config to finish
     * initializing and then hands the settings to PhoneAuthCallback; a failure goes to
     * FailureCallback. onResume calls this on every resume while no Firebase user exists.
     */
    fun sendEmailLink() {
        val actionCodeSettings = ActionCodeSettings.newBuilder().setUrl("https://login.example/links/email_login").setHandleCodeInApp(true).setIOSBundleId("app.garvarex").setAndroidPackageName("app.garvarex", true, "12").build()
        FirebaseRemoteConfig.getInstance().ensureInitialized()
                .addOnCompleteListener(RemoteConfigListener(PhoneAuthCallback(actionCodeSettings, this)))
                .addOnFailureListener(FailureCallback(this, 1))
    }

    // Shows the calls whose summary, context or messages contain the query; a blank query shows all calls.
    fun filterCalls(query: String) {
        // Returns silently when the current destination is not HomeFragment, for example while
        // another tab is shown.
        val homeFragment: HomeFragment = findHomeFragment() ?: return
        Log.w("MainActivity", "got home fragment")
        homeFragment.searchQuery = query
        homeFragment.calls.clear()
        // A blank query restores the full LiveData list, or an empty list when the LiveData has no
        // value yet.
        if (query.isBlank()) {
            val callAdapter = homeFragment.adapter ?: return
            val callsViewModel = homeFragment.callsViewModel
            callAdapter.replaceCalls(callsViewModel?.callsLiveData?.value ?: emptyList())
            return
        }
        val callAdapter = homeFragment.adapter ?: return
        val entries = homeFragment.callsViewModel?.callsLiveData?.value
        // With no LiveData value, any non-blank query shows an empty list.
        val filtered = if (entries != null) {
            val matchingCalls = ArrayList<CallEntry>()
            for (callEntry in entries) {
                val summary = callEntry.call.summary
                val voypCall = callEntry.call
                // The fields are tried in order: summary, then context only if the summary misses,
                // then messages only if neither matched. Example: query "bill" with a null summary
                // and context "Billing question" matches through the context, ignoring case.
                var containsSummary = summary != null && summary.contains(query, ignoreCase = true)
                if (!containsSummary) {
                    val context = voypCall.context
                    containsSummary = context != null && context.contains(query, ignoreCase = true)
                }
                val matchingMessages = ArrayList<VoypCallMessage>()
                if (!containsSummary) {
                    val messages = voypCall.messages
                    if (messages != null) {
                        val messageMatches = ArrayList<VoypCallMessage>()
                        for (voypCallMessage in messages) {
                            if (voypCallMessage.text.contains(query, ignoreCase = true)) {
                                messageMatches.add(voypCallMessage)
                            }
                        }
                        matchingMessages.addAll(messageMatches)
                    }
                }
                // A call is kept if its summary or context matched or at least one message text
                // matched; kept calls stay in their LiveData order.
                if (containsSummary || matchingMessages.isNotEmpty()) {
                    matchingCalls.add(callEntry)
                }
            }
            matchingCalls
        } else {
            emptyList()
        }
        callAdapter.replaceCalls(filtered)
    }

    fun showMenu() {
        menuButtons.visibility = View.GONE
        setViewVisibilityAnimated(View.VISIBLE, 200L, this.menuView)
    }

    /**
     * isSetupComplete does its own side effects when it returns false (toast, settings tab), so
     * this method just stops.
     */
    fun startCall(number: String, callContext: String?) {
        if (!isSetupComplete()) return
        // The number is formatted to E.164 before the fragment gets it, so the panel never sees
        // the raw dialer text.
        callContextFragment?.setPhoneNumber(formatE164(number))
        callContextFragment?.inputField?.setText(callContext)
        // The coroutine runs only for a non-blank context and runs on MainScope, which uses the
        // main dispatcher.
        if (callContext != null && !callContext.isBlank()) MainScope().launch { editTextUpdateCoroutine(this@MainActivity, callContext) }
        setCallContextVisible(true)
    }

    /**
     * CallContextActivity opens only when the remote flag and the local "context_assistant" pref
     * (default true) are both true; otherwise the call goes to the in-activity panel through
     * startCall.
     */
    fun showCallContext(number: String, callContext: String?) {
        if (!isSetupComplete()) return
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        if (!firebaseRemoteConfig.getBoolean("context_assistant") || !getBooleanPref(
                        "context_assistant", true)) {
            startCall(number, callContext)
            return
        }
        // The "contact" extra is added only when findContact finds a match, so the receiving
        // activity must accept a missing extra.
        val foundContact = findContact(number)
        val intent = Intent(this, CallContextActivity::class.java)
        intent.putExtra("number", number)
        intent.putExtra("context", callContext)
        if (foundContact != null) {
            intent.putExtra("contact", foundContact)
        }
        startActivity(intent)
    }

    fun loadUserProfile() {
        // Demo mode fills a fixed name and picture and returns before Firebase is consulted.
        if (voypApplication.getBooleanPref("demo", false)) {
            userName.text = "John Doe"
            Picasso.get().load("https://images.pexels.com/photos/4924538/pexels-photo-4924538.jpeg?auto=compress&cs=tinysrgb&w=175&fit=crop&h=275&dpr=2").into(userImage)
            return
        }
        // With no signed-in Firebase user, the name and image are left unchanged.
        val currentUser = FirebaseAuth.getInstance().currentUser ?: return
        val profileName = voypApplication.currentUser?.name
        // The name is picked in order: profile name from VoypApplication, then the Firebase
        // display name, then the phone number. Example: profile name "" and display name null
        // gives the phone number.
        if (profileName == null || profileName.isBlank()) {
            if (currentUser.displayName.isNullOrEmpty()) {
                userName.text = currentUser.phoneNumber
            } else {
                userName.text = currentUser.displayName
            }
        } else {
            userName.text = voypApplication.currentUser?.name
        }
        val photoUrl = currentUser.photoUrl
        // Without a photo URL the image view keeps whatever it showed before.
        if (photoUrl != null) {
            Picasso.get().load(photoUrl).into(userImage)
        }
    }

    /**
     * Wires views and listeners; onPostCreate handles the launching intent. Nothing here waits for
     * sign-in; user loading and the update check run in the background.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_main)
        logoView = findViewById(R.id.logo)
        titleView = findViewById(R.id.title)
        dialerView = findViewById(R.id.dialer)
        dialpadButton = findViewById(R.id.dialpad)
        deleteButton = findViewById(R.id.delete)
        // Must exist before playIntroAnimation, which assigns its animatorSet.
        renderer = AnimatorStarter()
        val bottomNavigationView: BottomNavigationView = findViewById(R.id.nav_view)
        userName = findViewById(R.id.user_name)
        statusText = findViewById(R.id.status_label)
        userImage = findViewById(R.id.user_image)
        contactsImage = findViewById(R.id.contacts)
        name = findViewById(R.id.name)
        numberText = findViewById(R.id.number)
        searchText = findViewById(R.id.search_text)
        menuView = findViewById(R.id.menu)
        menuButtons = findViewById(R.id.menu_buttons)
        searchButton = findViewById(R.id.search)
        contextButton = findViewById(R.id.context)
        val config = FirebaseRemoteConfig.getInstance()
        // The flag is read once here, so a later config change does not affect this
        // activity.
        contextButton.visibility = if (config.getBoolean("context_assistant")) View.VISIBLE else View.GONE
        // One ClickHandler class serves several views; the integer after this tells the instances
        // apart, as it does for the focus, editor and text listeners below.
        contextButton.setOnClickListener(ClickHandler(this, 0))
        deleteButton.setOnClickListener(ClickHandler(this, 3))
        searchButton.setOnClickListener(ClickHandler(this, 4))
        menuView.setOnClickListener(ClickHandler(this, 5))
        dialpadButton.setOnClickListener(ClickHandler(this, 6))
        searchText.setOnFocusChangeListener(FocusChangeListener(this, 0))
        searchText.setOnEditorActionListener(EditorActionListener(this, 1))
        searchText.addTextChangedListener(SearchTextWatcher(this, 0))
        numberText.setOnFocusChangeListener(FocusChangeListener(this, 1))
        numberText.setOnEditorActionListener(EditorActionListener(this, 0))
        numberText.addTextChangedListener(SearchTextWatcher(this, 1))
        findViewById<View>(R.id.call_button).setOnClickListener(ClickHandler(this, 1))
        contactsImage.setOnClickListener(ClickHandler(this, 2))
        // A hard cast, so onCreate throws if nav_host_fragment is missing or is not a
        // NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        navController.addOnDestinationChangedListener(MainNavListener(this))
        // Binds the bottom bar to the nav controller, so assigning selectedItemId elsewhere
        // navigates to that destination.
        bottomNavigationView.setupWithNavController(navController)
        voypApplication.appSettings.ensureConfigured(null)
        // A safe cast, so a missing panel leaves callContextFragment null instead of crashing.
        callContextFragment = supportFragmentManager.findFragmentById(R.id.call_context_view) as? CallContextFragment
        // The user is loaded only when Firebase already has a signed-in user; otherwise the
        // onResume gates lead to sendEmailLink.
        if (FirebaseAuth.getInstance().currentUser != null) {
            voypApplication.voypClient.loadUser(UserLambda(this, 1))
        }
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        // This update check passes 1 to AppUpdateLambda; the check in onResume passes 0.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(OnSuccessListener(AppUpdateLambda(appUpdateManager, this, 1)))
        // The back callback is tied to this activity's lifecycle and is removed when the activity
        // is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 2))
    }

    /**
     * The launching intent goes through the same path as later intents. This runs after onStart,
     * when the container has created callContextFragment's view, because startCall fills it.
     */
    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)
        onNewIntent(intent)
    }

    /**
     * One intent can take both paths: an email-link intent is handled first, and its action extra
     * is then still checked.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        if (AuthUI.canHandleIntent(intent)) {
            val intentUrl = intent.data.toString()
            val idpConfig = AuthUI.IdpConfig.EmailBuilder().build()
            Log.d("MainActivity", "got an email link: " + intentUrl)
            if (!intentUrl.isBlank()) {
                val createSignInIntentBuilder = AuthUI.getInstance().createSignInIntentBuilder()
                val completedIntent = createSignInIntentBuilder.setEmailLink(intentUrl).setAvailableProviders(listOf(idpConfig)).build()
                // The sign-in result comes back through emailLinkLauncher to ActivityResultHandler
                // with 0.
                emailLinkLauncher.launch(completedIntent)
            }
        }
        val action = intent.getStringExtra("app.garvarex.action")
        if (action != null) {
            // An action string not listed here is ignored.
            when (action) {
                "app.garvarex.call" -> {
                    val intentNumber = intent.getStringExtra("app.garvarex.number")
                    // A missing number extra skips the call; the context extra may be null.
                    if (intentNumber != null) {
                        startCall(intentNumber, intent.getStringExtra("app.garvarex.context"))
                    }
                }
                "app.garvarex.context" -> {
                    val intentNumber = intent.getStringExtra("app.garvarex.number")
                    if (intentNumber != null) {
                        showCallContext(intentNumber, intent.getStringExtra("app.garvarex.context"))
                    }
                }
                "app.garvarex.preferences" -> {
                    // Because of setupWithNavController, this navigates to the settings
                    // destination.
                    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closing the dialog here means none stays attached while paused, and clearing the field
        // lets onResume show a new one.
        currentDialog?.dismiss()
        currentDialog = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 4, the contacts request, is handled here. It rechecks the same set as
        // checkContactsPermission. BLUETOOTH_CONNECT is a runtime permission from API 31, so newer
        // devices go through requestCallPermissions; older ones need audio only.
        if (requestCode == 4) {
            val newArrayList = arrayListOf("android.permission.READ_CONTACTS")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                newArrayList.add("android.permission.POST_NOTIFICATIONS")
            }
            if (hasPermissions(*newArrayList.toTypedArray())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    requestCallPermissions()
                } else {
                    requestAudioPermission()
                }
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
                checkContactsPermission()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume runs the gates from the top, and only the first unmet gate acts. After the
        // disclaimer or welcome activity closes and this one resumes, the chain runs again and
        // moves on to the next gate.
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        if (googleApiAvailability.isGooglePlayServicesAvailable(applicationContext) != ConnectionResult.SUCCESS) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.google_play_services)
            builder.setMessage(R.string.google_play_services_description)
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setPositiveButton("OK", PermissionDialogListener(this, 3))
            builder.setOnDismissListener(DismissClearListener(this, 0))
            val dialog = builder.create()
            currentDialog = dialog
            dialog.show()
        } else if (!getBooleanPref("main_screen_hide_disclaimer", false)) {
            startActivity(Intent(this, DisclaimerActivity::class.java))
        } else if (!getBooleanPref("welcome", false)) {
            startActivity(Intent(this, WelcomeActivity::class.java))
        } else if (FirebaseAuth.getInstance().currentUser == null) {
            sendEmailLink()
        } else {
            // Only a failure from the update manager is caught, so the profile still loads after
            // logging it.
            try {
                val appUpdateManager = AppUpdateManagerFactory.create(this)
                appUpdateManager.appUpdateInfo.addOnSuccessListener(OnSuccessListener(AppUpdateLambda(appUpdateManager, this, 0)))
            } catch (e: Exception) {
                logError(e)
                Log.e("MainActivity", "Error: " + e.message, e)
            }
            loadUserProfile()
        }
    }

    /**
     * Showing makes the container VISIBLE and hides the menu at once. Hiding shows the menu first
     * and leaves the container's visibility to the exit animation's ViewVisibilityAction.
     */
    fun setCallContextVisible(visible: Boolean) {
        if (visible) {
            findViewById<View>(R.id.call_context_view).visibility = View.VISIBLE
            hideMenu()
        } else {
            showMenu()
        }
        // Without a fragment, only the menu and container changes above happen.
        val callContextFragment = callContextFragment ?: return
        val onAnimationFinishListener = ViewVisibilityAction(visible, this)
        if (visible) {
            // On a first show the language comes from the "language" pref, defaulting to the
            // device locale with '_' turned into '-' (en_GB becomes en-GB); a null result falls
            // back to en-US and is passed to the voice list load.
            if (!callContextFragment.isReady) {
                val contextRequireContext = callContextFragment.requireContext()
                val localeString = Locale.getDefault().toString()
                var localeLanguage = contextRequireContext.getStringPref("language", localeString.replace('_', '-'))
                if (localeLanguage == null) localeLanguage = "en-US"
                val spinner = callContextFragment.leftSpinner
                if (spinner != null) {
                    spinner.onItemSelectedListener = CallContextItemSelectedListener(0, callContextFragment)
                }
                callContextFragment.app.ttsVoiceManager.loadLanguages(ForwardingCallback(ListLoadCallback(callContextFragment, localeLanguage, 0),
                        0))
            }
            val copilotSwitch = callContextFragment.copilotCheckBox
            if (copilotSwitch != null) {
                var checked = false
                val activity = callContextFragment.activity
                // The copilot box is reset from the "copilot" pref (default false) on each show,
                // which discards any unsaved toggle.
                if (activity != null && activity.getBooleanPref("copilot", false)) {
                    checked = true
                }
                copilotSwitch.isChecked = checked
            }
            val contextContainer = callContextFragment.contextContainer
            if (contextContainer != null) {
                contextContainer.isEnabled = true
            }
            val mainActivity = callContextFragment.mainActivity()
            // When setup is incomplete here, isSetupComplete calls setCallContextVisible(false)
            // itself and no enter animation starts, even though the container was already made
            // visible.
            if (mainActivity == null || mainActivity.isSetupComplete()) {
                val callHost = callContextFragment.activity
                if (callHost != null) {
                    callHost.logEvent("call_context_show", null)
                }
                val config = FirebaseRemoteConfig.getInstance()
                // A speed test runs only when the remote flag is on and no quality is known yet or
                // the last result was FAIL, so a good result is not measured again.
                if (config.getBoolean("speed_test")) {
                    val connectionQuality = callContextFragment.quality
                    if (connectionQuality == null || connectionQuality == ConnectionQuality.FAIL) {
                        callContextFragment.app.logEvent("speed_test", null)
                        val activity = callContextFragment.activity
                        if (activity != null) {
                            FetchSpeedTestServers(callContextFragment, activity).run()
                        }
                    }
                }
                // AnimationEndListener gets 1 for the enter animation and 0 for the exit one
                // below; both carry the same ViewVisibilityAction.
                val animation = AnimationUtils.loadAnimation(callContextFragment.activity, R.anim.enter_from_bottom)
                animation.setAnimationListener(AnimationEndListener(onAnimationFinishListener, 1))
                val fragmentView = callContextFragment.view
                if (fragmentView != null) {
                    fragmentView.startAnimation(animation)
                }
            }
            // Returning here keeps the show path from falling into the hide code below.
            return
        }

        val callHost = callContextFragment.activity
        if (callHost != null) {
            callHost.logEvent("call_context_hide", null)
        }
        val animation = AnimationUtils.loadAnimation(callContextFragment.activity, R.anim.exit_to_bottom)
        animation.setAnimationListener(AnimationEndListener(onAnimationFinishListener, 0))
        val fragmentView = callContextFragment.view
        if (fragmentView != null) {
            fragmentView.startAnimation(animation)
        }
    }

    /**
     * Returns true only when contacts (and notifications on API 33+) are already granted.
     * Otherwise it shows a non-cancelable OK/Cancel dialog and returns false. This dialog is not
     * stored in currentDialog, so onPause leaves it open.
     */
    fun checkContactsPermission(): Boolean {
        val newArrayList = arrayListOf("android.permission.READ_CONTACTS")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            newArrayList.add("android.permission.POST_NOTIFICATIONS")
        }
        var missing = false
        val permissions = newArrayList.toTypedArray()
        if (!hasPermissions(*permissions)) {
            missing = true
        }
        if (missing) {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.permission_required)
                setMessage(R.string.contact_reason)
                setIcon(android.R.drawable.ic_dialog_alert)
                setPositiveButton(android.R.string.ok, PermissionDialogListener(this@MainActivity, 7))
                setNegativeButton(android.R.string.cancel, PermissionDialogListener(this@MainActivity, 8))
            }.create().apply {
                setCancelable(false)
                show()
            }
        }
        return !missing
    }

    fun submitNumber(number: String) {
        val isValid = try {
            // The device country is the default region, so a national number without '+' is read
            // as a number in that country; a parse exception counts as invalid, like a number that
            // fails isValidNumber.
            phoneUtil.isValidNumber(phoneUtil.parse(number, getDeviceCountry()))
        } catch (e: Exception) {
            Log.w("NumberFormat", "Error validating number $number", e)
            false
        }
        // After a valid number the input is cleared, the keyboard hidden and the dialer set to
        // GONE.
        if (isValid) {
            showCallContext(number, null)
            numberText.setText(null)
            hideKeyboard(numberText)
            dialerView.visibility = View.GONE
        } else {
            Toast.makeText(this, R.string.invalid_number, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks the API 31+ pair RECORD_AUDIO and BLUETOOTH_CONNECT. The return value is the state
     * before any dialog, not the result of a request. The three-button dialog is stored in
     * currentDialog and cleared on dismiss through DismissClearListener.
     */
    fun requestCallPermissions(): Boolean {
        val hasPermissions = hasPermissions("android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH_CONNECT")
        if (!hasPermissions) {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.audio_permission_title)
                setMessage(R.string.call_permission)
                setIcon(android.R.drawable.ic_dialog_alert)
                setPositiveButton(android.R.string.ok, PermissionDialogListener(this@MainActivity, 4))
                setNegativeButton(android.R.string.cancel, PermissionDialogListener(this@MainActivity, 5))
                setNeutralButton(R.string.action_settings, PermissionDialogListener(this@MainActivity, 6))
                setOnDismissListener(DismissClearListener(this@MainActivity, 1))
            }.create().apply {
                setCancelable(false)
            }.also {
                it.show()
                currentDialog = it
            }
        }
        return hasPermissions
    }

    /**
     * The pre-API 31 variant needs only RECORD_AUDIO; its dialog is not kept in currentDialog.
     */
    fun requestAudioPermission(): Boolean {
        val hasPermissions = hasPermissions("android.permission.RECORD_AUDIO")
        if (!hasPermissions) {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.audio_permission_title)
                setMessage(R.string.call_permission)
                setIcon(android.R.drawable.ic_dialog_alert)
                setPositiveButton(android.R.string.ok, PermissionDialogListener(this@MainActivity, 0))
                setNegativeButton(android.R.string.cancel, PermissionDialogListener(this@MainActivity, 1))
                setNeutralButton(R.string.action_settings, PermissionDialogListener(this@MainActivity, 2))
            }.create().apply {
                setCancelable(false)
                show()
            }
        }
        return hasPermissions
    }

    // Setup is complete once the profile has a name and a language and voice are chosen; otherwise opens the settings.
    fun isSetupComplete(): Boolean {
        // Name, language and voice must all be non-blank. Any miss logs finish_setup, hides the
        // call panel, shows a toast and switches to the settings tab, so callers only need to stop
        // on false.
        val name = voypApplication.currentUser?.name
        if (name != null && !name.isBlank()) {
            val language = voypApplication.getStringPref("language", null)
            if (language != null && !language.isBlank()) {
                val voice = voypApplication.getStringPref("voice", null)
                if (voice != null && !voice.isBlank()) {
                    return true
                }
            }
        }
        voypApplication.logEvent("finish_setup", null)
        setCallContextVisible(false)
        Toast.makeText(this, R.string.setup_needed, Toast.LENGTH_LONG).show()
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        return false
    }

    fun playIntroAnimation() {
        // Signed out, only the email-link flow starts; no animation or profile load runs.
        if (FirebaseAuth.getInstance().currentUser == null) {
            sendEmailLink()
        } else {
            // The user is fetched only when VoypApplication has no cached user.
            if (voypApplication.currentUser == null) {
                voypApplication.voypClient.loadUser(UserLambda(this, 0))
            }
            val animatorSet = AnimatorSet()
            // Over 1000 ms the title fades from 0.25 to full alpha while swinging from 90 degrees
            // edge-on past -15 and 15 to face front.
            animatorSet.playTogether(ObjectAnimator.ofFloat(titleView, "alpha", 0.25f, 0.5f, 0.75f, 1f),
                    ObjectAnimator.ofFloat(titleView, "rotationY", 90f, -15f, 15f, 0f))
            animatorSet.setDuration(1000L)
            renderer.animatorSet = animatorSet
            renderer.animate()
            // The profile is filled again 1.5 s later through logoView's handler, after the user
            // load started above has had time to finish.
            logoView.postDelayed({ loadUserProfile() }, 1500L)
            // The layout coroutine starts only when the permissions are already granted; otherwise
            // the permission dialog was shown instead.
            if (checkContactsPermission()) {
                MainScope().launch { layoutUpdateCoroutine(this@MainActivity) }
            }
        }
    }

    /**
     * Expects the first fragment in the activity's manager to be the NavHostFragment and its first
     * child to be the current destination; any other shape returns null.
     */
    fun findHomeFragment(): HomeFragment? {
        val fragment = supportFragmentManager.fragments.firstOrNull() as? NavHostFragment
        val firstFragment = fragment?.childFragmentManager?.fragments?.firstOrNull()
        return firstFragment as? HomeFragment
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
