/*
 * Hosts a copilot text box with send, cancel and clear buttons, and caps how much text the box
 * accepts. onCreateView inflates the layout, keeps each view in a nullable field, gives the three
 * buttons one listener class told apart by an index, and installs the length cap. A launcher
 * registered at construction receives speech recognition results and writes the first one into the
 * text box.
 */
package app.garvarex.ui.call

import android.content.Intent
import android.speech.RecognizerIntent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.data.AppSettingsProvider
import app.garvarex.util.getRemoteLong
import com.google.android.material.textfield.TextInputEditText
import kotlin.math.max
import call.CopilotClickListener

class CallCopilotFragment : Fragment() {

    var sendButton: View? = null
    var cancelButton: View? = null
    var contextInput: TextInputEditText? = null
    var counterView: TextView? = null
    var clearButton: View? = null
    /**
     * Resolved on first read through requireContext, so it can only be read while the fragment is
     * attached; reading it earlier throws.
     */
    val applicationLazy: Lazy<VoypApplication> = lazy { AppSettingsProvider.from(requireContext()) }
    val activityLauncher: ActivityResultLauncher<Intent>

    /**
     * Registration runs during construction because the Activity Result API requires launchers to
     * be registered before the fragment is created.
     */
    init {
        activityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // The first recognition result becomes the copilot's answer text.
            result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
                ?.let { contextInput?.setText(it) }
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = layoutInflater.inflate(R.layout.call_copilot_fragment, parent, false)
        sendButton = view?.findViewById(R.id.send_context)
        cancelButton = view?.findViewById(R.id.cancel_context)
        contextInput = view?.findViewById(R.id.copilot_context)
        counterView = view?.findViewById(R.id.text_counter)
        clearButton = view?.findViewById(R.id.clear_context)

        // Indexes 0, 1 and 2 tell send, cancel and clear apart inside the same listener class.
        sendButton?.setOnClickListener(CopilotClickListener(this, 0))
        cancelButton?.setOnClickListener(CopilotClickListener(this, 1))
        clearButton?.setOnClickListener(CopilotClickListener(this, 2))

        // Apply max_context setting
        contextInput?.let {
            val currentFilters = it.filters
            // The cap is the remote "max_context" value but never below 200 characters: a remote
            // 150 gives 200, and a remote 500 gives 500.
            val lengthFilter = InputFilter.LengthFilter(
                max(
                    200L,
                    getRemoteLong("max_context")
                ).toInt()
            )
            // The length filter goes in front of any filters the layout already declared, and
            // those filters stay in place.
            @Suppress("UNCHECKED_CAST")
            it.filters = arrayOf<InputFilter>(lengthFilter) + currentFilters
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the send, cancel and counter references once the view hierarchy is torn down.
        sendButton = null
        cancelButton = null
        counterView = null
    }
}
