// Stand-in for ML Kit's SmartReply entry point: the on-device model isn't served.
package com.google.mlkit.nl.smartreply;

public class SmartReply {
    private SmartReply() {
    }

    public static SmartReplyGenerator getClient() {
        return new SmartReplyGenerator();
    }
}
