/*
 * Timer task that restarts audio capture after repeated failed checks during a connected call.
 * Each run reads the call manager's connection state and the audio device's capturing flag. The
 * atomic counter holds how many runs in a row found a connected call with capture stopped.
 */
package app.garvarex.client;

import android.util.Log;

import app.garvarex.VoypApplication;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioDeviceWatchdogTask extends TimerTask {
    public final CallManager service;
    public final AtomicInteger failures = new AtomicInteger();

    public AudioDeviceWatchdogTask(final CallManager service) {
        this.service = service;
    }

    @Override
    public final void run() {
        final boolean connected = this.service.app.getCallManager().isCallConnected();
        if (connected) {
            final VoypApplication app = this.service.app;
            if (!app.getCallManager().twilioManager.audioDevice.capturing.get()) {
                // Restart only after more than three consecutive failed checks
                if (this.failures.getAndIncrement() <= 2) {
                    return;
                }
                // Cleared before acting, so the next restart again needs four failing runs in a
                // row.
                this.failures.set(0);
                Log.w("VoypPhone", "Audio device is not running, restarting");
                // Queued audio requests take precedence: the next one is fetched instead of
                // restarting the device directly.
                if (!app.getCallManager().audioRequestQueue.isEmpty()) {
                    app.getCallManager().fetchNextRequest();
                    return;
                }
                app.getCallManager().twilioManager.audioDevice.restartAudioDevice(true);
                return;
            }
        }
        // A run with no connected call, or with capture running, clears the count, so only
        // consecutive failures add up.
        this.failures.set(0);
    }
}
