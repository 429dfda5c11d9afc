/*
 * Shows the items of the shared app.menuSender.menuItems list as preference rows and refreshes
 * them from the server on each resume. loadMenu asks Firebase for the signed-in user's ID token,
 * and the lambda given to AccountRequestCallback passes the response it gets to showMenu. With no
 * signed-in user, showMenu runs at once with null. showMenu replaces the shared list only when a
 * menu came back and no local edits are pending, then rebuilds every row. The item editor is
 * opened with the item's index in that shared list.
 */
package app.garvarex.callbacks

import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.client.AccountRequestCallback
import app.garvarex.data.model.IncomingCallMenuItem
import app.garvarex.data.model.VoypMenuResponse
import app.garvarex.ui.preferences.IncomingCallMenuItemActivity
import com.google.firebase.auth.FirebaseAuth

/**
 * The menu offered to callers: one row per item (GET /api/account/menu), a row to add one.
 * A row opens the item editor.
 */
class IncomingCallMenuFragment : PreferenceFragmentCompat() {

    val app: VoypApplication get() = VoypApplication.get(requireContext())
    /**
     * Stays null unless assigned; each use is a safe call, so loading still works, just without a
     * spinner.
     */
    var refreshLayout: SwipeRefreshLayout? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The screen starts empty; showMenu adds the rows.
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume rebuilds the rows after a return from the item editor.
        loadMenu()
    }

    /** Loads the menu from the server; the local list is kept when the request fails. */
    fun loadMenu() {
        refreshLayout?.isRefreshing = true
        val task = FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnCompleteListener(AccountRequestCallback(app.voypClient, { response: Any? -> showMenu(response as VoypMenuResponse?) }, 3))
        // The task is null only when no user is signed in; showMenu(null) then stops the spinner
        // and keeps the local list.
        if (task == null) showMenu(null)
    }

    fun showMenu(response: VoypMenuResponse?) {
        refreshLayout?.isRefreshing = false
        // The reply can arrive after the fragment is detached, and this return stops before
        // requireContext would throw.
        if (!isAdded) return
        val items = app.menuSender.menuItems
        val menu = response?.menu
        // Pending edits win over the server: with an unsent change, the server's menu is dropped
        // and the edited list is shown.
        if (menu != null && !app.menuSender.hasPendingChanges) {
            items.clear()
            items.addAll(menu)
        }
        val screen = preferenceScreen
        // Rows are rebuilt from scratch, so repeated reloads never duplicate them.
        screen.removeAll()
        for (item in items) {
            screen.addPreference(Preference(requireContext()).apply {
                title = item.title
                summary = item.message
                onPreferenceClickListener = CallbackAdapter(0, this@IncomingCallMenuFragment, item)
            })
        }
        screen.addPreference(Preference(requireContext()).apply {
            setTitle(R.string.menu_add_item)
            setOnPreferenceClickListener { openItemEditor(null); true }
        })
    }

    /** Opens the editor of the item, or of a new item for null. */
    fun openItemEditor(item: IncomingCallMenuItem?) {
        // indexOf returns the first equal item; -1 marks a new item, and also an item no longer in
        // the list.
        val index = if (item == null) -1 else app.menuSender.menuItems.indexOf(item)
        startActivity(Intent(requireActivity(), IncomingCallMenuItemActivity::class.java).putExtra("item", index))
    }
}
