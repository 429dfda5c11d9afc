/*
 * Abstract BroadcastReceiver base that adds no members, so subclasses still have to implement
 * onReceive.
 */
package app.garvarex.client;

import android.content.BroadcastReceiver;

public abstract class VoypBroadcastReceiver extends BroadcastReceiver
{
}
