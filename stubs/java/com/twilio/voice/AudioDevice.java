// Stand-in for Twilio Voice's AudioDevice (the real SDK needs native libraries): a custom device
// exchanges 16-bit PCM with the stand-in line through its AudioDeviceContext.
package com.twilio.voice;

import java.nio.ByteBuffer;

public interface AudioDevice extends AudioDeviceCapturer, AudioDeviceRenderer {

    /** Restarts capture and rendering so the device's new formats take effect. */
    static void audioDeviceFormatChanged(AudioDeviceContext audioDeviceContext) {
        audioDeviceContext.call.restartAudio();
    }

    /** Sends the whole buffer (from 0 to its capacity) down the line. */
    static void audioDeviceWriteCaptureData(AudioDeviceContext audioDeviceContext, ByteBuffer audioSample) {
        audioDeviceContext.write(audioSample);
    }

    /** Fills the whole buffer with the far end's audio, paced to real time. */
    static void audioDeviceReadRenderData(AudioDeviceContext audioDeviceContext, ByteBuffer audioSample) {
        audioDeviceContext.read(audioSample);
    }

    static void audioDeviceExecuteWorkerBlock(AudioDeviceContext audioDeviceContext, Runnable runnable) {
        AudioDeviceContext.WORKER.execute(runnable);
    }
}
