// Stand-in for ML Kit Smart Reply's SmartReplySuggestion (the model isn't served): one reply.
package com.google.mlkit.nl.smartreply;

public class SmartReplySuggestion {
    private final String text;

    SmartReplySuggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
