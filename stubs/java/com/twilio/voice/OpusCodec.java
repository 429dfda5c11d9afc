// Stand-in for Twilio Voice's OpusCodec (the real SDK needs native libraries): a codec name only.
package com.twilio.voice;

public class OpusCodec extends AudioCodec {
    public static final String NAME = "opus";

    public OpusCodec() {
        super(NAME);
    }
}
