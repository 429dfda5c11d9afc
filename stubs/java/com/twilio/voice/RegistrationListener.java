// Stand-in for Twilio Voice's RegistrationListener (the real SDK needs native libraries).
package com.twilio.voice;

public interface RegistrationListener {
    void onRegistered(String accessToken, String fcmToken);

    void onError(RegistrationException registrationException, String accessToken, String fcmToken);
}
