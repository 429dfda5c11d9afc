// Stand-in for Twilio Voice's ConnectOptions (the real SDK needs native libraries): the access
// token, the parameters handed to the line and the codec preference of an outgoing call.
package com.twilio.voice;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectOptions {
    private final String accessToken;
    private final Map<String, String> params;
    private final List<AudioCodec> preferredAudioCodecs;

    private ConnectOptions(Builder builder) {
        this.accessToken = builder.accessToken;
        this.params = Collections.unmodifiableMap(new HashMap<>(builder.params));
        this.preferredAudioCodecs = builder.preferredAudioCodecs;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<AudioCodec> getPreferredAudioCodecs() {
        return preferredAudioCodecs;
    }

    public static class Builder {
        private final String accessToken;
        private Map<String, String> params = new HashMap<>();
        private List<AudioCodec> preferredAudioCodecs = Collections.emptyList();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** ICE gathering has no meaning on the stand-in line. */
        public Builder enableIceGatheringOnAnyAddressPorts(boolean enable) {
            return this;
        }

        public Builder preferAudioCodecs(List<AudioCodec> audioCodecs) {
            this.preferredAudioCodecs = audioCodecs;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
