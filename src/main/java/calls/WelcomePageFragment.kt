/*
 * Builds one welcome page from its argument bundle, filling in an image, a title and a description
 * when each is present.
 */
package calls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.garvarex.R
import app.garvarex.util.fadeIn

class WelcomePageFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.welcome_page, container, false)
        // Each check returns early. A missing image therefore also skips the title and
        // description, and a blank title skips the description, leaving the layout's own content
        // in place.
        val arguments = arguments ?: return view
        val imageResId = arguments.getInt("image")
        // getInt yields 0 when the image key is absent, and 0 is taken to mean no image.
        if (imageResId == 0) return view
        view.findViewById<ImageView>(R.id.image).apply {
            setImageResource(imageResId)
            // Setting GONE first makes the image begin hidden before the one-second fadeIn call.
            visibility = View.GONE
            fadeIn(1000L, this)
        }
        val title = arguments.getString("title")
        if (title.isNullOrBlank()) return view
        view.findViewById<TextView>(R.id.text_view_title).text = title
        val description = arguments.getString("description")
        if (description.isNullOrBlank()) return view
        view.findViewById<TextView>(R.id.text_view_description).text = description
        return view
    }
}
