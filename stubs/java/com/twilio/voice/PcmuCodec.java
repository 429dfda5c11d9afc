// Stand-in for Twilio Voice's PcmuCodec (the real SDK needs native libraries): a codec name only.
package com.twilio.voice;

public class PcmuCodec extends AudioCodec {
    public static final String NAME = "PCMU";

    public PcmuCodec() {
        super(NAME);
    }
}
