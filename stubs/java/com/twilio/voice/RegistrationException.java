// Stand-in for Twilio Voice's RegistrationException (the real SDK needs native libraries).
package com.twilio.voice;

public class RegistrationException extends VoiceException {
    RegistrationException(int errorCode, String message, String explanation) {
        super(errorCode, message, explanation);
    }
}
