/*
 * Handles the keyboard action key on MainActivity's text fields. The action code chosen at
 * construction decides whether the number field's text is submitted or the search field's text
 * filters the call list.
 */
package app.garvarex.client

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.garvarex.MainActivity

/**
 * action selects the behaviour: 0 submits the number field and 1 filters calls by the search
 * field.
 */
class EditorActionListener(val main: Any, val action: Int) : TextView.OnEditorActionListener {
    /**
     * main is cast to MainActivity in both branches, so passing any other type throws
     * ClassCastException. Every actionId, including the ones logged, is reported as handled by
     * returning true.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Handle the action here
        return when (action) {
            0 -> {
                main as MainActivity
                Log.w("MainActivity", "number action id ${actionId}")
                main.submitNumber(main.numberText.text.toString())
                true
            }
            else -> {
                main as MainActivity
                Log.w("MainActivity", "search action id ${actionId}")
                main.filterCalls(main.searchText.text.toString())

                // The filter is applied first, even with blank text. Only then is the field
                // hidden, and only when its text is null or blank.
                if (main.searchText.text.isNullOrBlank()) {
                    main.searchText.visibility = View.GONE
                }
                true

            }
        }
    }
}
