// Stand-in for Twilio Voice's Call: the real SDK loads native libraries, which can't run under
// Robolectric. A call on a plain line: its events reach the listener on the main looper.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class Call {
    public enum State { CONNECTING, RINGING, CONNECTED, RECONNECTING, DISCONNECTED }

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        default void onRinging(Call call) {
        }

        void onConnected(Call call);

        void onReconnecting(Call call, CallException callException);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }

    private final String sid;
    private final String from;
    private final String to;
    private final Listener listener;
    private volatile State state = State.CONNECTING;
    private volatile boolean muted;
    private volatile boolean onHold;
    private final StringBuilder digits = new StringBuilder();
    final ByteArrayOutputStream sentAudio = new ByteArrayOutputStream();
    private AudioDevice device;
    private AudioDeviceContext audio;
    /** The call answered last: the one the phone is on, whose far end speaks. */
    static volatile Call latest;

    Call(String sid, String from, String to, Listener listener) {
        this.sid = sid != null ? sid : "CA" + UUID.randomUUID().toString().replace("-", "");
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** An outgoing call: the far end rings, then answers. */
    void dial() {
        post(() -> {
            if (state != State.CONNECTING) return;
            state = State.RINGING;
            listener.onRinging(this);
        });
        answer();
    }

    /** The call is up: the audio device starts and the listener hears of it. */
    void answer() {
        post(() -> {
            if (state == State.DISCONNECTED) return;
            state = State.CONNECTED;
            latest = this;
            startAudio();
            listener.onConnected(this);
        });
    }

    /** A call that can't be placed. */
    void fail(CallException exception) {
        state = State.DISCONNECTED;
        post(() -> listener.onConnectFailure(this, exception));
    }

    private synchronized void startAudio() {
        device = Voice.audioDevice;
        if (device == null) return;
        audio = new AudioDeviceContext(this, device);
        device.onInitCapturer();
        device.onStartCapturing(audio);
        device.onInitRenderer();
        device.onStartRendering(audio);
    }

    private synchronized void stopAudio() {
        if (audio == null) return;
        device.onStopCapturing();
        device.onStopRendering();
        audio = null;
    }

    synchronized void restartAudio() {
        if (audio == null) return;
        stopAudio();
        startAudio();
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getSid() {
        return sid;
    }

    public State getState() {
        return state;
    }

    public synchronized void mute(boolean mute) {
        muted = mute;
    }

    public synchronized void hold(boolean hold) {
        onHold = hold;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isOnHold() {
        return onHold;
    }

    /** Tones go down a connected line only. */
    public synchronized void sendDigits(String digits) {
        if (state == State.CONNECTED) this.digits.append(digits);
    }

    /** Stand-in only: the digits sent on this call so far. */
    public synchronized String getSentDigits() {
        return digits.toString();
    }

    /** Stand-in only: the audio the app sent down this line so far, kept after the call ends. */
    public byte[] getSentAudio() {
        synchronized (sentAudio) {
            return sentAudio.toByteArray();
        }
    }

    public synchronized void disconnect() {
        if (state == State.DISCONNECTED) return;
        state = State.DISCONNECTED;
        stopAudio();
        post(() -> listener.onDisconnected(this, null));
    }
}
