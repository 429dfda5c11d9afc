// Stand-in for Twilio Voice's CallException (the real SDK needs native libraries).
package com.twilio.voice;

public class CallException extends VoiceException {
    CallException(int errorCode, String message, String explanation) {
        super(errorCode, message, explanation);
    }
}
