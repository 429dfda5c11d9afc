// Stand-in for ML Kit's SmartReplyGenerator: its on-device model isn't served. A few short replies
// chosen by plain rules from the conversation's last message, when that came from the other side.
package com.google.mlkit.nl.smartreply;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SmartReplyGenerator implements Closeable {
    private static final List<String> YES_NO_STARTS = Arrays.asList(
            "is", "are", "am", "do", "does", "did", "can", "could", "will", "would", "should",
            "have", "has", "may", "shall");

    SmartReplyGenerator() {
    }

    /** Releases the on-device model; the stand-in holds none. */
    @Override
    public void close() {
    }

    public Task<SmartReplySuggestionResult> suggestReplies(List<TextMessage> conversation) {
        List<SmartReplySuggestion> suggestions = new ArrayList<>();
        if (!conversation.isEmpty()) {
            TextMessage last = conversation.get(conversation.size() - 1);
            if (!last.isLocalUser()) {
                for (String reply : repliesTo(last.getMessageText())) {
                    suggestions.add(new SmartReplySuggestion(reply));
                }
            }
        }
        // Only success or no-reply is reported; ML Kit also reports STATUS_NOT_SUPPORTED_LANGUAGE
        // for conversations outside its languages.
        int status = suggestions.isEmpty() ? SmartReplySuggestionResult.STATUS_NO_REPLY
                : SmartReplySuggestionResult.STATUS_SUCCESS;
        return Tasks.forResult(new SmartReplySuggestionResult(status, suggestions));
    }

    /**
     * Fixed keyword and first-word rules stand in for ML Kit's on-device model, and they are
     * checked in order, so "thanks, bye" gets the thank-you replies.
     */
    private static List<String> repliesTo(String message) {
        String text = message == null ? "" : message.trim().toLowerCase(Locale.ROOT);
        String[] words = text.split("[^\\p{L}\\p{N}']+");
        String first = words.length > 0 && !words[0].isEmpty() ? words[0] : (words.length > 1 ? words[1] : "");
        if (text.isEmpty()) return Arrays.asList();
        if (text.contains("thank")) return Arrays.asList("You're welcome", "No problem", "Anytime");
        if (text.contains("bye")) return Arrays.asList("Bye", "Goodbye", "Talk to you later");
        if (text.contains("how are you")) return Arrays.asList("Good, thanks", "Fine, and you?", "Great");
        if (text.endsWith("?")) {
            if (YES_NO_STARTS.contains(first)) return Arrays.asList("Yes", "No", "I'm not sure");
            return Arrays.asList("I don't know", "Let me check", "Can you repeat that?");
        }
        if (first.equals("hello") || first.equals("hi") || first.equals("hey") || text.startsWith("good morning")
                || text.startsWith("good afternoon") || text.startsWith("good evening")) {
            return Arrays.asList("Hello", "Hi", "Hi, how are you?");
        }
        if (text.startsWith("please") || text.startsWith("press") || text.contains("hold on") || text.contains("one moment")) {
            return Arrays.asList("Ok", "Sure", "Thanks");
        }
        return Arrays.asList();
    }
}
