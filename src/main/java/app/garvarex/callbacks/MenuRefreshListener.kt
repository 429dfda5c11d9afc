package app.garvarex.callbacks

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pulling the incoming-call menu down reloads it from the server.
 */
class MenuRefreshListener(private val fragment: IncomingCallMenuFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.loadMenu()
    }
}
