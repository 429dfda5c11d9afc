// Stand-in for Twilio Voice's AudioDeviceContext (the real SDK needs native libraries): the line
// end of one call's audio. What the app captures is kept; the far end is read from farEndAudio.
package com.twilio.voice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioDeviceContext {
    /** The far end's audio on the call answered last (16-bit PCM at the renderer format); silence when null or used up. */
    public static volatile InputStream farEndAudio;

    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "audio-device-worker");
        t.setDaemon(true);
        return t;
    });

    final Call call;
    private final AudioDevice device;
    private final ByteArrayOutputStream sent;
    private long renderDue;
    private long captureDue;

    AudioDeviceContext(Call call, AudioDevice device) {
        this.call = call;
        this.device = device;
        this.sent = call.sentAudio;
    }

    void write(ByteBuffer buffer) {
        if (call.isMuted() || call.isOnHold() || call.getState() != Call.State.CONNECTED) return;
        byte[] bytes = new byte[buffer.capacity()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = buffer.get(i);
        synchronized (sent) {
            sent.write(bytes, 0, bytes.length);
        }
        captureDue = pace(bytes.length, device.getCapturerFormat(), captureDue);
    }

    void read(ByteBuffer buffer) {
        int size = buffer.capacity();
        byte[] bytes = new byte[size];
        InputStream source = call == Call.latest ? farEndAudio : null;
        if (source != null && !call.isOnHold()) {
            try {
                int n = 0;
                while (n < size) {
                    int r = source.read(bytes, n, size - n);
                    if (r < 0) break;
                    n += r;
                }
            } catch (IOException ignored) {
                // a broken source is silence
            }
        }
        for (int i = 0; i < size; i++) buffer.put(i, bytes[i]);
        renderDue = pace(size, device.getRendererFormat(), renderDue);
    }

    /** A real line takes and delivers audio in real time: wait until this buffer is due. */
    private long pace(int size, AudioFormat format, long due) {
        long bytesPerSecond = (long) format.getSampleRate() * format.getChannelCount() * 2;
        long now = System.nanoTime();
        if (due < now) due = now;
        due += size * 1_000_000_000L / Math.max(1, bytesPerSecond);
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return due;
    }
}
