/*
 * Abstract call record: it keeps a call's number, greeting, language, voice, start time and
 * incoming flag as plain mutable fields behind final getters and setters. Subclasses supply the
 * live state queries (ringing, connected, disconnected, muted) and mute control. Nothing in this
 * class updates the stored fields from that state, or the state from the fields.
 */
package app.garvarex.client;

import java.util.Date;

public abstract class ActiveCall {
    private String greeting;
    private String language;
    private String number;
    private Date started;
    private String voice;
    /**
     * Starts as FALSE, but setIncoming stores whatever it is given, so after setIncoming(null)
     * getIncoming returns null.
     */
    private Boolean incoming = Boolean.FALSE;

    public final String getGreeting() {
        return this.greeting;
    }

    public final Boolean getIncoming() {
        return this.incoming;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final String getNumber() {
        return this.number;
    }

    public final Date getStarted() {
        return this.started;
    }

    public final String getVoice() {
        return this.voice;
    }

    public abstract boolean isConnected();

    public abstract boolean isDisconnected();

    public abstract boolean isMuted();

    public abstract boolean isRinging();

    public abstract void mute(boolean value);

    public final void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public final void setIncoming(Boolean value) {
        this.incoming = value;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final void setStarted(Date date) {
        this.started = date;
    }

    public final void setVoice(String voice) {
        this.voice = voice;
    }
}
