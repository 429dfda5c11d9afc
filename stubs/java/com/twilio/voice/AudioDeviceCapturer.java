// Stand-in for Twilio Voice's AudioDeviceCapturer (the real SDK needs native libraries): the
// capture half of a custom AudioDevice, started by the line when a call connects.
package com.twilio.voice;

public interface AudioDeviceCapturer {
    AudioFormat getCapturerFormat();

    boolean onInitCapturer();

    boolean onStartCapturing(AudioDeviceContext audioDeviceContext);

    boolean onStopCapturing();
}
