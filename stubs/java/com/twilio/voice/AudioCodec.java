// Stand-in for Twilio Voice's AudioCodec: the real SDK loads native libraries, which can't run
// under Robolectric. A named codec preference, as the app hands it to ConnectOptions.
package com.twilio.voice;

public abstract class AudioCodec {
    private final String name;

    protected AudioCodec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
