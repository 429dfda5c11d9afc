// Stand-in for Twilio Voice's VoiceException (the real SDK needs native libraries): an error code
// with its message and explanation.
package com.twilio.voice;

public class VoiceException extends Exception {
    public static final int EXCEPTION_INVALID_ACCESS_TOKEN = 20101;

    private final int errorCode;
    private final String explanation;

    VoiceException(int errorCode, String message, String explanation) {
        super(message);
        this.errorCode = errorCode;
        this.explanation = explanation;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExplanation() {
        return explanation;
    }
}
