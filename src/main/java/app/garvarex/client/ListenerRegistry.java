/*
 * Holds the mutable FragmentListener list that NotifyListenersContinuation walks; nothing here
 * synchronizes access.
 */
package app.garvarex.client;

import java.util.ArrayList;

public final class ListenerRegistry {
    public final ArrayList<FragmentListener> listeners = new ArrayList<>();
}
