// Stand-in for Twilio Voice's CallInvite (the real SDK needs native libraries): an incoming call
// made from the push data (twi_call_sid, twi_from, twi_to, twi_params); accept answers it at once.
package com.twilio.voice;

import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CallInvite {
    private final String callSid;
    private final String from;
    private final String to;
    private final Map<String, String> customParameters;

    CallInvite(Map<String, String> data) {
        this.callSid = data.get("twi_call_sid");
        this.from = data.get("twi_from");
        this.to = data.get("twi_to");
        this.customParameters = parseParams(data.get("twi_params"));
    }

    /** twi_params holds the caller's custom parameters as a URL query string. */
    static Map<String, String> parseParams(String params) {
        Map<String, String> map = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            Uri uri = Uri.parse("?" + params);
            for (String name : uri.getQueryParameterNames()) {
                map.put(name, uri.getQueryParameter(name));
            }
        }
        return Collections.unmodifiableMap(map);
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

    public synchronized Call accept(Context context, Call.Listener listener) {
        Call call = new Call(callSid, from, to, listener);
        call.answer();
        return call;
    }

    /** The caller hears the call declined; nothing comes back to this side. */
    public synchronized void reject(Context context) {
    }
}
