/*
 * Reports the outcome of loading call context. On success it sends the title and body through the
 * fragment. On failure it hides progress, re-enables the call button and shows an error toast.
 */
package call

import android.content.Context
import android.view.View
import android.widget.Toast
import app.garvarex.R
import app.garvarex.ui.call.CallContextFragment

class ResultToastHandler(val success: Boolean, val fragment: CallContextFragment, val title: String?, val body: String?) : (Context) -> Unit
{
    override fun invoke(context: Context)
    {
        if (success)
        {
            fragment.sendMessage(title, body)
        }
        else
        {
            fragment.progressView?.visibility = View.GONE
            // Re-enabling the button lets the call be tried again after the failure.
            fragment.callButton?.isEnabled = true
            Toast.makeText(fragment.activity, R.string.context_load_error, Toast.LENGTH_SHORT).show()
        }
    }
}
