// Stand-in for Twilio Voice's AudioFormat (the real SDK needs native libraries): sample rate and
// channel count of 16-bit PCM audio exchanged with an AudioDevice.
package com.twilio.voice;

public class AudioFormat {
    public static final int AUDIO_SAMPLE_RATE_8000 = 8000;
    public static final int AUDIO_SAMPLE_RATE_16000 = 16000;
    public static final int AUDIO_SAMPLE_RATE_24000 = 24000;
    public static final int AUDIO_SAMPLE_RATE_32000 = 32000;
    public static final int AUDIO_SAMPLE_RATE_44100 = 44100;
    public static final int AUDIO_SAMPLE_RATE_48000 = 48000;
    public static int AUDIO_SAMPLE_MONO = 1;
    public static final int AUDIO_SAMPLE_STEREO = 2;

    private final int sampleRate;
    private final int channelCount;

    public AudioFormat(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
