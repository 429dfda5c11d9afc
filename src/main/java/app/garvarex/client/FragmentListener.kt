package app.garvarex.client

/**
 * A screen kept in the ListenerRegistry to hear of calls changed elsewhere.
 */
interface FragmentListener
