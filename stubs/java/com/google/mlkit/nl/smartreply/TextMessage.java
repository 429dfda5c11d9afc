// Stand-in for ML Kit Smart Reply's TextMessage: the on-device model isn't served. One message of
// the conversation the app hands to SmartReplyGenerator.
package com.google.mlkit.nl.smartreply;

/**
 * Holds one message's text, timestamp, sender id and local-user flag; a message made for the local
 * user gets an empty id.
 */
public class TextMessage {
    private final String messageText;
    private final long timestampMillis;
    private final String userId;
    private final boolean localUser;

    private TextMessage(String messageText, long timestampMillis, String userId, boolean localUser) {
        this.messageText = messageText;
        this.timestampMillis = timestampMillis;
        this.userId = userId;
        this.localUser = localUser;
    }

    public static TextMessage createForLocalUser(String messageText, long timestampMillis) {
        return new TextMessage(messageText, timestampMillis, "", true);
    }

    public static TextMessage createForRemoteUser(String messageText, long timestampMillis, String userId) {
        return new TextMessage(messageText, timestampMillis, userId, false);
    }

    public String getMessageText() {
        return messageText;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLocalUser() {
        return localUser;
    }
}
