package app.garvarex.ui.call

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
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
import app.garvarex.util.ConnectionQuality
import app.garvarex.util.RequestBuilder
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getDefaultPrefs
import app.garvarex.util.logError
import app.garvarex.util.showToast
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.ArrayList

class CallContextFragment : Fragment() {

    var rightSpinner : Spinner? = null
    var leftSpinner: Spinner? = null
    var inputField : TextInputEditText? = null
    var numberText : TextView? = null
    var statusText : TextView? = null
    var copilotCheckBox: AppCompatCheckBox? = null
    var quality: ConnectionQuality? = null
    var suggestionsContent: View? = null
    var suggestionsPanel: View? = null
    private var suggestionBuilder: RequestBuilder? = null

    val contactItems = ArrayList<Array<String>>()

    private val phoneItems = ArrayList<String?>()
    private val nameItems = ArrayList<String?>()
    private val labelItems = ArrayList<String?>()
    val app by lazy { requireActivity().application as VoypApplication }
    var isReady = false
    private var phoneNumber: String? = null

    /**
     * Only the NUMBER column of the first row is read. A cancelled pick or an empty cursor leaves
     * the number unchanged.
     */
    private val contactLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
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
     * Buttons are refreshed on return whatever the call screen's result was.
     */
    val callLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        updateButtons()
    }

    /**
     * Null when hosted by another activity. requireActivity still throws if the fragment is
     * detached.
     */
    fun mainActivity () : MainActivity? =
        requireActivity() as? MainActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup? , savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_call_context, container, false)

        inputField = view.findViewById(R.id.input_edit)
        leftSpinner = view.findViewById(R.id.inbox_and_outbox)
        rightSpinner = view.findViewById(R.id.veiled_and_exposed)
        numberText = view.findViewById(R.id.assistant_or_callee)
        statusText = view.findViewById(R.id.state_and_quality)
        suggestionsPanel = view.findViewById(R.id.suggestions_panel)
        suggestionsContent = view.findViewById(R.id.partners_and_rooms)
        copilotCheckBox = view.findViewById(R.id.synthesize_all_recipients)

        view.findViewById<View?>(R.id.thoughtlike_content)?.setOnClickListener {
            contactLauncher.launch(
                Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            )
        }
        // Disabled while the panel is open, so a second tap does nothing. sendRequest enables it
        // again.
        suggestionsContent?.setOnClickListener {
            it.isEnabled = false
            suggestionsPanel?.visibility = View.VISIBLE
        }
        view.findViewById<View>(R.id.personal_and_staffed).setOnClickListener {
            setPhoneNumber(null)
        }
        view.findViewById<View>(R.id.raw_and_straw).setOnClickListener {
            callLauncher.launch(
                Intent(requireContext(), CallContextActivity::class.java)
                    .putExtra("context", inputField?.text?.toString())
            )
        }

        // A null activity compares as not true, so the box starts unchecked.
        copilotCheckBox?.isChecked = activity?.let { getBooleanPref(it, "copilot", false) } == true
        copilotCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            activity?.let { getDefaultPrefs(it).edit { putBoolean("copilot", isChecked) } }
        }

        view.setOnClickListener {
            inputField?.clearFocus()
        }

        // Limit context length
        inputField?.let { et ->
            val filters = et.filters
            // Unset remote config reads as 0, so the limit is never below 200 characters. The
            // existing filters are kept after the length filter.
            val maxLen = FirebaseRemoteConfig.getInstance().getLong("max_context")
                .coerceAtLeast(200).toInt()
            et.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLen), *filters)
        }

        inputField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateButtons()
            }
        })

        // A null quality falls into the else branch and hides the status text.
        activity?.let { context ->
            when (quality) {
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
                else -> statusText?.visibility = View.GONE
            }
        }

        // Refresh the Twilio token once it is due
        if (getDefaultPrefs(app).getLong("next_twilio_token", 0) <= System.currentTimeMillis()) {
            // A missing timestamp reads as 0, so a first run always registers.
            app.registerPushToken()
        }

        // Without either view the builder is never created and this early return skips
        // updateButtons.
        val suggestionPanel = view.findViewById<View>(
            R.id.suggestion_panel) ?: return view
        val suggestionContainer = view.findViewById<ViewGroup>(
            R.id.scroll_container) ?: return view

        // A tapped suggestion sends its content description as the user text with empty partner
        // messages.
        suggestionBuilder = RequestBuilder (
            requireActivity(),
            suggestionPanel,
            suggestionContainer,
                { v -> sendRequest (v.contentDescription.toString (), "") }
        )
        updateButtons()
        return view
    }

    /**
     * Failures are shown as a toast and logged, never rethrown. The message falls back to
     * error_client when the exception has none.
     */
    fun sendRequest (userText: String?, partnerMessages: String?) {
        try {
            suggestionsContent?.isEnabled = true
            mainActivity()?.showMenu(false)
            suggestionsPanel?.visibility = View.GONE

            // Defaults to en-US when there is no activity or the pref is missing.
            val language = activity?.let { getDefaultPrefs(it).getString("language", null) } ?: "en-US"
            app.callManager.initOrderWithsAndGreet(userText, partnerMessages, language)
        } catch (ex: Exception) {
            showToast(
                app, ex.localizedMessage ?: ex.message ?: app.getString(R.string.error_client)
            )
            logError(app, ex)
        }
    }

    fun setPhoneNumber(phone: String?) {
        phoneNumber = phone
        numberText?.text = activity?.formatPhoneNumber(phone)
    }

    fun updateButtons() {
        // Both spinners follow the checkbox, so all three are enabled only while the input holds
        // non-blank text.
        copilotCheckBox?.isEnabled = !inputField?.editableText.toString().isBlank()
        rightSpinner?.isEnabled = copilotCheckBox?.isEnabled == true
        leftSpinner?.isEnabled = copilotCheckBox?.isEnabled == true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        inputField = null
        numberText = null
        // numberText is already null here, so this only clears the stored number without touching
        // a view.
        setPhoneNumber(null)
        quality = null
    }

}
