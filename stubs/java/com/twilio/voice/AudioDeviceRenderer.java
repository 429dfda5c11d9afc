// Stand-in for Twilio Voice's AudioDeviceRenderer (the real SDK needs native libraries): the
// render half of a custom AudioDevice, started by the line when a call connects.
package com.twilio.voice;

public interface AudioDeviceRenderer {
    AudioFormat getRendererFormat();

    boolean onInitRenderer();

    boolean onStartRendering(AudioDeviceContext audioDeviceContext);

    boolean onStopRendering();
}
