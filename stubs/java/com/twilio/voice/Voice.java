// Stand-in for Twilio Voice's Voice: the real SDK loads native libraries, which can't run under
// Robolectric. A plain phone line; listener events come on the main looper.
package com.twilio.voice;

import android.content.Context;

import java.util.Map;

public abstract class Voice {
    public enum RegistrationChannel { FCM, GCM }

    static AudioDevice audioDevice;

    Voice() {
    }

    public static void setAudioDevice(AudioDevice device) {
        audioDevice = device;
    }

    public static AudioDevice getAudioDevice() {
        return audioDevice;
    }

    private static boolean invalid(String accessToken) {
        return accessToken == null || accessToken.trim().isEmpty();
    }

    public static void register(String accessToken, RegistrationChannel registrationChannel,
                                String registrationToken, RegistrationListener listener) {
        Call.post(() -> {
            if (invalid(accessToken)) {
                listener.onError(new RegistrationException(VoiceException.EXCEPTION_INVALID_ACCESS_TOKEN,
                        "Invalid access token", "The access token is empty"), accessToken, registrationToken);
            } else {
                listener.onRegistered(accessToken, registrationToken);
            }
        });
    }

    public static void unregister(String accessToken, RegistrationChannel registrationChannel,
                                  String registrationToken, UnregistrationListener listener) {
        Call.post(() -> listener.onUnregistered(accessToken, registrationToken));
    }

    /** The line dials the number the params give ("To", or the app's "call"), from their "caller_id" when given. */
    public static Call connect(Context context, ConnectOptions connectOptions, Call.Listener listener) {
        Map<String, String> params = connectOptions.getParams();
        String to = params.containsKey("To") ? params.get("To") : params.get("call");
        Call call = new Call(null, params.get("caller_id"), to, listener);
        if (invalid(connectOptions.getAccessToken())) {
            call.fail(new CallException(VoiceException.EXCEPTION_INVALID_ACCESS_TOKEN,
                    "Invalid access token", "The access token is empty"));
        } else {
            call.dial();
        }
        return call;
    }

    /**
     * Push data with twi_message_type "twilio.voice.call" becomes a CallInvite, "twilio.voice.cancel"
     * a CancelledCallInvite; any other data is not the line's and returns false.
     */
    public static synchronized boolean handleMessage(Context context, Map<String, String> data,
                                                     MessageListener listener) {
        String type = data.get("twi_message_type");
        if (data.get("twi_call_sid") == null) return false;
        if ("twilio.voice.call".equals(type)) {
            listener.onCallInvite(new CallInvite(data));
            return true;
        }
        if ("twilio.voice.cancel".equals(type)) {
            listener.onCancelledCallInvite(new CancelledCallInvite(data), null);
            return true;
        }
        return false;
    }
}
