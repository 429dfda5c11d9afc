/*
 * Lets the user choose a number, write a call context and start an outgoing call. The number comes
 * from the contact picker or is cleared. The context is typed, spoken, or filled from a tapped
 * suggestion. sendMessage hands the number, context and stored language to app.callManager and
 * hides the context screen. The same text can instead be tried as a chat in CallContextActivity,
 * and refreshSearch runs again when that activity returns. View fields are bound in onCreateView,
 * and onDestroyView clears the input, the number and the quality.
 */
package app.garvarex.ui.call

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.client.CallSuggestion
import app.garvarex.data2.TtsVoice
import app.garvarex.util.ConnectionQuality
import app.garvarex.util.RequestBuilder
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getDefaultPrefs
import app.garvarex.util.logError
import app.garvarex.util.showToast
import app.icondialog.TextChangeWatcher
import call.CallContextActivityResultCallback
import call.CallContextFragmentClickListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.ArrayList

class CallContextFragment : Fragment() {

    /** The language spinner. */
    var rightSpinner : Spinner? = null
    /** The voice spinner. */
    var leftSpinner: Spinner? = null
    var inputField : TextInputEditText? = null
    var numberText : TextView? = null
    var statusText : TextView? = null
    var copilotCheckBox: AppCompatCheckBox? = null
    /**
     * updateStatus hides the status text while this is null, and onDestroyView resets it to null.
     */
    var quality: ConnectionQuality? = null
    var contextContainer: View? = null
    var suggestionsPanel: View? = null
    var progressView: View? = null
    var callButton: View? = null
    /**
     * Stays null when the layout lacks the suggestion panel or its scroll container.
     */
    var requestBuilder: RequestBuilder? = null

    /** Spinner row i of the language spinner is languageCodes[i]; of the voice spinner voices[i]. */
    val languageCodes = ArrayList<String>()
    val languageLabels = ArrayList<String>()
    val voices = ArrayList<TtsVoice>()
    val voiceLabels = ArrayList<String>()

    val contactItems = ArrayList<Array<String>>()

    private val phoneItems = ArrayList<String?>()
    private val nameItems = ArrayList<String?>()
    private val labelItems = ArrayList<String?>()
    /**
     * Resolved on first use; requireActivity throws if the fragment is not attached at that
     * moment.
     */
    val app by lazy { requireActivity().application as VoypApplication }
    var isReady = false
    /**
     * Assigned through setPhoneNumber, which also updates numberText.
     */
    @JvmField var phoneNumber: String? = null

    /**
     * Reads the NUMBER column of the first row of the picked phone entry. A cancelled pick, which
     * has no data, or an empty cursor leaves the current number unchanged.
     */
    val contactLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        result.data?.data?.let { uri ->
            requireContext().contentResolver.query(
                uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) setPhoneNumber(cursor.getString(0))
            }
        }
    }

    /**
     * Whatever the result code, returning from CallContextActivity re-evaluates which controls are
     * enabled.
     */
    val callLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        refreshSearch()
    }

    /** Speech input: the first recognition result replaces the context text. */
    val speechLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), CallContextActivityResultCallback(0, this)
    )

    /**
     * Null when the host is not a MainActivity; requireActivity throws when the fragment is
     * detached.
     */
    fun mainActivity () : MainActivity? =
        requireActivity() as? MainActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup? , savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_call_context, container, false)

        inputField = view.findViewById(R.id.input_edit)
        leftSpinner = view.findViewById(R.id.inbox_and_outbox)
        rightSpinner = view.findViewById(R.id.veiled_and_exposed)
        numberText = view.findViewById(R.id.assistant_or_callee)
        statusText = view.findViewById(R.id.state_and_quality)
        suggestionsPanel = view.findViewById(R.id.suggestions_panel)
        contextContainer = view.findViewById(R.id.partners_and_rooms)
        copilotCheckBox = view.findViewById(R.id.synthesize_all_recipients)
        progressView = view.findViewById(R.id.context_progress)
        callButton = view.findViewById(R.id.context_call)
        callButton?.setOnClickListener(CallContextFragmentClickListener(1, this))
        view.findViewById<View?>(R.id.context_cancel)?.setOnClickListener(CallContextFragmentClickListener(2, this))
        view.findViewById<View?>(R.id.context_speech)?.setOnClickListener(CallContextFragmentClickListener(3, this))

        // The picker is limited to phone-number rows, so the returned URI always has a NUMBER
        // column.
        view.findViewById<View?>(R.id.thoughtlike_content)?.setOnClickListener {
            contactLauncher.launch(
                Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            )
        }
        // Disabled while the panel is open, so a second tap does nothing. sendMessage enables it
        // again.
        contextContainer?.setOnClickListener {
            it.isEnabled = false
            suggestionsPanel?.visibility = View.VISIBLE
        }
        view.findViewById<View>(R.id.personal_and_staffed).setOnClickListener {
            // Clears the chosen number.
            setPhoneNumber(null)
        }
        view.findViewById<View>(R.id.raw_and_straw).setOnClickListener {
            // Passes the current context text as the "context" extra, which CallContextActivity
            // places in its input field.
            callLauncher.launch(
                Intent(requireContext(), CallContextActivity::class.java)
                    .putExtra("context", inputField?.text?.toString())
            )
        }

        // Reads the "copilot" preference, default false; the == true comparison turns a missing
        // activity into unchecked.
        copilotCheckBox?.isChecked = activity?.let { it.getBooleanPref("copilot", false) } == true
        // Each change is written back to the same key; nothing is saved while the fragment has no
        // activity.
        copilotCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            activity?.let { it.getDefaultPrefs().edit { putBoolean("copilot", isChecked) } }
        }

        view.setOnClickListener {
            // Tapping outside the input removes its focus.
            inputField?.clearFocus()
        }

        // Limit context length
        inputField?.let { et ->
            val filters = et.filters
            // An unset remote key reads as 0 and is raised to 200; a value of 500 stays 500.
            val maxLen = FirebaseRemoteConfig.getInstance().getLong("max_context")
                .coerceAtLeast(200).toInt()
            // The length filter is put first and the existing filters are kept after it.
            et.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLen), *filters)
        }

        inputField?.addTextChangedListener(TextChangeWatcher(this, 2))

        // Reflects whatever quality is already set; a null quality hides the status.
        updateStatus()

        // Refresh the Twilio token once it is due
        if (app.getDefaultPrefs().getLong("next_twilio_token", 0) <= System.currentTimeMillis()) {
            // A missing key reads as 0, which is always due, so registration also happens when no
            // time was ever stored.
            app.registerPushToken()
        }

        // Without either view the builder is never created and this early return skips
        // refreshSearch.
        val suggestionPanel = view.findViewById<View>(
            R.id.suggestion_panel) ?: return view
        val suggestionContainer = view.findViewById<ViewGroup>(
            R.id.scroll_container) ?: return view

        // A tapped suggestion becomes the context text, its description when it has no text.
        requestBuilder = RequestBuilder (
            requireActivity(),
            suggestionPanel,
            suggestionContainer,
                { v: CallSuggestion -> inputField?.setText(v.text ?: v.description) }
        )
        // Sets the initial enabled state from the current text.
        refreshSearch()
        return view
    }

    /**
     * Places the call to number with text as its context, once moderation (if any) let it pass.
     * Failures are shown as a toast and logged, never rethrown. The message falls back to
     * error_client when the exception has none.
     */
    fun sendMessage (number: String?, text: String?) {
        try {
            // The UI reset comes first, so a null number or a failed call still closes the panel
            // and re-enables the buttons.
            contextContainer?.isEnabled = true
            progressView?.visibility = View.GONE
            callButton?.isEnabled = true
            suggestionsPanel?.visibility = View.GONE
            // A null number stops here without starting a call.
            if (number == null) return

            // Uses the stored language, or "en-US" when the preference is unset or the fragment is
            // detached.
            val language = activity?.let { it.getDefaultPrefs().getString("language", null) } ?: "en-US"
            // Blank text is passed as null, so a context of "   " starts the call without one.
            app.callManager.startOutgoingCall(number, text?.takeUnless { it.isBlank() }, language)
            // The context screen is hidden only after startOutgoingCall returns without throwing.
            mainActivity()?.setCallContextVisible(false)
        } catch (ex: Exception) {
            app.showToast(
                ex.localizedMessage ?: ex.message ?: app.getString(R.string.error_client)
            )
            app.logError(ex)
        }
    }

    fun setPhoneNumber(phone: String?) {
        phoneNumber = phone
        // Without an activity the text is set to null, which a TextView shows as empty.
        numberText?.text = activity?.formatPhoneNumber(phone)
    }

    fun refreshSearch() {
        // Text that is empty or only spaces disables the checkbox.
        copilotCheckBox?.isEnabled = !inputField?.editableText.toString().isBlank()
        // Both spinners follow the checkbox, so neither is enabled while it is disabled.
        rightSpinner?.isEnabled = copilotCheckBox?.isEnabled == true
        leftSpinner?.isEnabled = copilotCheckBox?.isEnabled == true
    }

    /**
     * Shows the status before a call, or the speed test's verdict on the connection. A fast
     * connection or no status yet hides the status text.
     */
    fun updateStatus() {
        // Does nothing while the fragment has no activity.
        activity?.let { context ->
            when (quality) {
                // Missing permissions, slow and failed connections use the rose color; offline,
                // ready and average use the primary color.
                ConnectionQuality.MISSING_PERMISSIONS -> {
                    statusText?.visibility = View.VISIBLE
                    statusText?.setTextColor(ContextCompat.getColor(context, R.color.rose))
                    statusText?.text = getString(R.string.status_missing_permissions)
                }
                ConnectionQuality.OFFLINE -> {
                    statusText?.visibility = View.VISIBLE
                    statusText?.setTextColor(ContextCompat.getColor(context, R.color.primary))
                    statusText?.text = getString(R.string.status_twilio_offline)
                }
                ConnectionQuality.READY -> {
                    statusText?.visibility = View.VISIBLE
                    statusText?.setTextColor(ContextCompat.getColor(context, R.color.primary))
                    statusText?.text = getString(R.string.status_ready_with_live_data)
                }
                ConnectionQuality.AVERAGE -> {
                    statusText?.visibility = View.VISIBLE
                    statusText?.setTextColor(ContextCompat.getColor(context, R.color.primary))
                    statusText?.text = getString(R.string.status_connection_average)
                }
                ConnectionQuality.SLOW -> {
                    statusText?.visibility = View.VISIBLE
                    statusText?.setTextColor(ContextCompat.getColor(context, R.color.rose))
                    statusText?.text = getString(R.string.status_connection_slow)
                }
                ConnectionQuality.FAIL -> {
                    statusText?.visibility = View.VISIBLE
                    statusText?.setTextColor(ContextCompat.getColor(context, R.color.rose))
                    statusText?.text = getString(R.string.status_connection_failed)
                }
                else -> statusText?.visibility = View.GONE
            }
        }
    }

    /**
     * numberText is nulled before setPhoneNumber(null) runs, so that call only resets phoneNumber.
     * Clearing quality makes the next view start with the status hidden.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        inputField = null
        numberText = null
        setPhoneNumber(null)
        quality = null
    }

}
