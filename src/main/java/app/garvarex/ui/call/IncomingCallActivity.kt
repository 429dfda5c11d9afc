/*
 * Presents an incoming call over the lock screen and lets the user answer, reject, or answer with
 * a preset message. onCreate wakes the screen, binds the layout, and fills in the caller's name,
 * number and photo from the extras and contacts. It then wires the buttons, registers itself as
 * the call manager's listener, and starts loading menu items once a Firebase ID token request
 * completes. addMenuItem adds each loaded item to the grid, and clicking an item stores its
 * message as the greeting before answering. Intents carrying "answer" or "reject" extras press
 * those buttons, and a call failure closes the screen.
 */
package app.garvarex.ui.call

import android.app.KeyguardManager
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Ringtone
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.viewbinding.ViewBindings
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.data2.VoypContact
import app.garvarex.data.model.IncomingCallMenuItem
import app.garvarex.data.model.TwilioCall
import app.garvarex.util.findContact
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.loadContactPhoto
import app.garvarex.util.logEvent
import app.garvarex.util.vibrate
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import databinding.ActivityIncomingCallBinding as IncomingCallBinding
import app.garvarex.client.CallManager
import app.garvarex.client.AccountRequestCallback
import app.garvarex.client.TwilioCallListener
import kotlin.math.min
import call.AppProvider
import call.BackPressHandler
import call.IncomingCallClickListener
import call.MenuColumnUpdater
import call.MenuItemsLoader
import call.MenuSwipeTouchListener

class IncomingCallActivity : AppCompatActivity(), TwilioCallListener {
    lateinit var binding: IncomingCallBinding
    var phoneNumber: String? = null
    var contact: VoypContact? = null

    /**
     * Both lazies build their value through AppProvider, told apart by index 0 and 1; the casts
     * assume the provider yields the application and the call manager respectively.
     */
    @Suppress("UNCHECKED_CAST")
    val applicationLazy = lazy(AppProvider(this, 0)) as Lazy<VoypApplication>
    @Suppress("UNCHECKED_CAST")
    val callManagerLazy = lazy(AppProvider(this, 1)) as Lazy<CallManager>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set window flags required to launch within Keyguard
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        @Suppress("DEPRECATION")
        window.addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        // These Activity methods cover the same behavior as the deprecated window flags set above.
        setShowWhenLocked(true)
        setTurnScreenOn(true)

        // Dismiss semi-secure keyguard if needed
        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        // With a secure lock the system asks the user to unlock; the null callback means the
        // outcome is not observed.
        keyguardManager.requestDismissKeyguard(this, null)

        // Initialize menu template
        val root = layoutInflater.inflate(R.layout.activity_incoming_call, null, false)
        // missingId always holds the id currently being looked up, so a failed lookup names the
        // exact view the layout lacks.
        var missingId = R.id.call_buttons
        val boundBinding: IncomingCallBinding? = run {
            // call_buttons, photo_card and caller_label are only checked for presence; the binding
            // does not keep them.
            if (ViewBindings.findChildViewById<LinearLayoutCompat>(root, missingId) == null) return@run null
            missingId = R.id.answer
            val answer = ViewBindings.findChildViewById<FloatingActionButton>(root, missingId) ?: return@run null
            missingId = R.id.reject
            val reject = ViewBindings.findChildViewById<FloatingActionButton>(root, missingId) ?: return@run null
            missingId = R.id.photo
            val photo = ViewBindings.findChildViewById<AppCompatImageView>(root, missingId) ?: return@run null
            missingId = R.id.photo_card
            if (ViewBindings.findChildViewById<CardView>(root, missingId) == null) return@run null
            missingId = R.id.menu_buttons
            val menuButtons = ViewBindings.findChildViewById<GridLayout>(root, missingId) ?: return@run null
            missingId = R.id.menu_label
            val menuLabel = ViewBindings.findChildViewById<AppCompatTextView>(root, missingId) ?: return@run null
            missingId = R.id.menu_logo
            val menuLogo = ViewBindings.findChildViewById<AppCompatImageView>(root, missingId) ?: return@run null
            missingId = R.id.caller_label
            if (ViewBindings.findChildViewById<TextView>(root, missingId) == null) return@run null
            missingId = R.id.name
            val nameView = ViewBindings.findChildViewById<TextView>(root, missingId) ?: return@run null
            missingId = R.id.number
            val numberView = ViewBindings.findChildViewById<TextView>(root, missingId) ?: return@run null
            missingId = R.id.toggle_icon
            val toggleIcon = ViewBindings.findChildViewById<AppCompatImageView>(root, missingId) ?: return@run null
            missingId = R.id.toggle_text
            val toggleText = ViewBindings.findChildViewById<AppCompatTextView>(root, missingId) ?: return@run null
            IncomingCallBinding(root as ConstraintLayout, answer, reject, photo, menuButtons, menuLabel, menuLogo,
                nameView, numberView, toggleIcon, toggleText)
        }
        // A layout missing any required view fails here, with the resource name of that view in
        // the message.
        if (boundBinding == null) {
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
        binding = boundBinding
        setContentView(root)

        binding.root.setOnTouchListener(MenuSwipeTouchListener(this))

        // Get available width
        val metrics: DisplayMetrics
        val screenWidth: Int
        // From Android 11 the width comes from the current window metrics; older versions read the
        // default display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            screenWidth = window.windowManager.currentWindowMetrics.bounds.width()
        } else {
            metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(metrics)
            screenWidth = metrics.widthPixels
        }

        // Both widths are converted to dp with the system density, so each column is roughly 250
        // pixels wide, with at most 6 columns. For example, 1080 px at density 2.625 gives 411 dp
        // divided by 95 dp, which is 4 columns.
        binding.menuButtons.columnCount = min(
            6,
            (screenWidth / Resources.getSystem().displayMetrics.density).toInt() / (250 / Resources.getSystem().displayMetrics.density).toInt())

        // MenuColumnUpdater runs once, just before the grid's first draw, and receives the same
        // screen width.
        OneShotPreDrawListener.add(binding.menuButtons, MenuColumnUpdater(binding.menuButtons, this, screenWidth))

        phoneNumber = intent.getStringExtra("number")
        // A null or empty number shows the hidden-number text and skips the contact lookup.
        if (phoneNumber?.isNotEmpty() == true) {
            binding.name.text = this.formatPhoneNumber(phoneNumber)
            contact = this.findContact(phoneNumber ?: "")
        }
        else {
            binding.name.setText(R.string.number_hidden)
        }

        // Load contact info
        val currentContact = contact
        if (currentContact != null) {
            val id = currentContact.id
            // A contact id that isn't numeric passes null to the photo loader.
            val photo = this.loadContactPhoto(if (id != null) id.toLongOrNull() else null)
            // The name is shown for any known contact; the photo only when it has one.
            val name = currentContact.name
            // When the contact has a non-blank name, the name takes the main line and the
            // formatted number moves to the number view; otherwise the formatted number stays in
            // the name view.
            if (name != null && !name.isBlank()) {
                binding.name.text = name
                binding.number.text = this.formatPhoneNumber(phoneNumber)
            }
            if (photo != null) {
                // Bytes that fail to decode give a null bitmap, which leaves the layout's default
                // photo in place.
                val bitmap: Bitmap? = BitmapFactory.decodeByteArray(photo, 0, photo.size)
                if (bitmap != null) {
                    binding.photo.setImageBitmap(bitmap)
                }
            }
        }

        // Add click listeners
        binding.answer.setOnClickListener(IncomingCallClickListener(this, 0))
        binding.reject.setOnClickListener(IncomingCallClickListener(this, 1))
        // The callback is tied to this activity's lifecycle, so the dispatcher removes it when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressHandler(true))

        // Register to call manager listener
        this.getCallManager().callListener = this

        // Remove all previous created menu entries from layout
        binding.menuButtons.removeAllViews()

        // Load the menu entries once the user's ID token is available
        val authRepository = applicationLazy.value.voypClient
        val menuItemsLoader = MenuItemsLoader(this, 1)
        // getIdToken(false) may return a cached token; with no signed-in user the chain is skipped
        // and no menu items are loaded.
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnCompleteListener(AccountRequestCallback(authRepository, menuItemsLoader, 3))

        // Sends the launch intent through the same handling as later intents, so answer or reject
        // extras act immediately.
        onNewIntent(intent)
    }

    /**
     * The call manager is created on first use through callManagerLazy.
     */
    fun getCallManager(): CallManager {
        return this.callManagerLazy.value
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        when (keyCode) {
            // Either volume key stops the call manager's ringtone, and the event still goes to
            // super for normal handling.
            KeyEvent.KEYCODE_VOLUME_UP -> getCallManager().ringtoneLazy.value.stop()
            KeyEvent.KEYCODE_VOLUME_DOWN -> getCallManager().ringtoneLazy.value.stop()
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {

        super.onNewIntent(intent)

        // Answer is checked before reject, and each press runs that button's own listener.
        if (intent?.getBooleanExtra("answer", false) == true) {
            binding.answer.callOnClick()
        }

        if (intent?.getBooleanExtra("reject", false) == true) {
            binding.reject.callOnClick()
        }
    }

    companion object {
        const val INITIAL_STATE = 0

        /**
         * Inflates one menu entry with no parent, sets its title and optional icon, and appends it
         * to the grid.
         */
        @JvmStatic
        fun addMenuItem(incomingCallActivity: IncomingCallActivity, item: IncomingCallMenuItem) {
            val menuItem = incomingCallActivity.layoutInflater.inflate(R.layout.incoming_call_menu_item, null)
            menuItem.findViewById<TextView>(R.id.incoming_call_menu_item_title).text = item.title
            val icon = menuItem.findViewById<ImageView>(R.id.incoming_call_menu_item_icon)
            val itemIcon = item.icon
            // The icon is set only when the item has one, the application has an icon pack, and
            // the pack returns a drawable for that id; otherwise the layout's default image stays.
            if (itemIcon != null) {
                val vectorView = incomingCallActivity.applicationLazy.value.iconPack
                if (vectorView != null) {
                    val drawable = vectorView.getIcon(itemIcon.toInt())?.drawable
                    if (drawable != null) {
                        icon.setImageDrawable(drawable)
                        icon.contentDescription = item.title
                    }
                }
            }

            // A menu item answers the call with that item's message.
            icon.setOnClickListener {
                incomingCallActivity.logEvent("incoming_menu_item", null)
                incomingCallActivity.vibrate(100L)
                // With no current call the greeting is skipped, but answerCall still runs.
                incomingCallActivity.getCallManager().currentCall?.greeting = item.message
                incomingCallActivity.getCallManager().answerCall()
                incomingCallActivity.finish()
            }
            incomingCallActivity.binding.menuButtons.addView(menuItem)
        }
    }

    /**
     * Of the call events, only onCallFailure does anything here; the other callbacks are empty.
     */
    override fun onCallConnecting(call: TwilioCall) {
    }

    override fun onCallRinging(call: TwilioCall) {
    }

    override fun onCallConnected(call: TwilioCall) {
    }

    override fun onCallConnectFailure(call: TwilioCall, error: Throwable?) {
    }

    override fun onCallFailure(call: TwilioCall, error: Throwable?) {
        // The caller hung up before the call was answered.
        finish()
    }

    override fun onCallReconnectFailure(call: TwilioCall, error: Throwable?) {
    }

    override fun onCallDisconnected(call: TwilioCall) {
    }

    override fun onAudioReceived(audio: ByteArray) {
    }

    override fun onCallCancelled() {
    }

    override fun onMuteChanged(isMuted: Boolean) {
    }

    override fun onSayAudioReady(audio: ByteArray) {
    }
}
