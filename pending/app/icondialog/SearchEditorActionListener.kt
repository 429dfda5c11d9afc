package app.icondialog

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchEditorActionListener(@JvmField val presenter: IconDialogPresenter) : TextView.OnEditorActionListener {
    /**
     * Handles only the IME search action, returning true to consume it; every other action returns
     * false and keeps default handling.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                // The queued debounced search is dropped so the filter runs only once,
                // immediately, with the current text.
                presenter.searchHandler.removeCallbacks(presenter.searchRunnable)

                if (presenter.itemsHolder != null) {
                    val query = presenter.searchEdt.text.toString()
                    val itemsHolder = presenter.itemsHolder!!
                    // Any running search is cancelled before filtering starts.
                    itemsHolder.presenter?.cancelSearch()
                    itemsHolder.filter(query)
                }
                return true
            }
        }
        return false
    }
}
