/*
 * Callback contract for call events. It covers lifecycle changes of a TwilioCall (connecting,
 * ringing, connected, disconnected, and three failure kinds that carry the cause), raw received
 * audio bytes, ready say audio, a cancellation without a call argument, and mute changes.
 */
package app.garvarex.client;

import app.garvarex.data.model.TwilioCall;

public interface TwilioCallListener {
    void onCallConnected(TwilioCall call);

    void onCallConnectFailure(TwilioCall call, Throwable throwable);

    void onCallConnecting(TwilioCall call);

    void onCallDisconnected(TwilioCall call);

    void onCallRinging(TwilioCall call);

    void onAudioReceived(byte[] value);

    void onCallFailure(TwilioCall call, Throwable throwable);

    void onSayAudioReady(byte[] value);

    void onCallReconnectFailure(TwilioCall call, Throwable throwable);

    void onCallCancelled();

    void onMuteChanged(boolean muted);
}
