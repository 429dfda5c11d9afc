// Stand-in for Twilio Voice's CancelledCallInvite (the real SDK needs native libraries): the
// caller hung up before the invite was answered.
package com.twilio.voice;

import java.util.Map;

public class CancelledCallInvite {
    private final String callSid;
    private final String from;
    private final String to;
    private final Map<String, String> customParameters;

    CancelledCallInvite(Map<String, String> data) {
        this.callSid = data.get("twi_call_sid");
        this.from = data.get("twi_from");
        this.to = data.get("twi_to");
        this.customParameters = CallInvite.parseParams(data.get("twi_params"));
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCallSid() {
        return callSid;
    }

    public Map<String, String> getCustomParameters() {
        return customParameters;
    }
}
