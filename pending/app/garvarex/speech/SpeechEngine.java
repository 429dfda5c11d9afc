package app.garvarex.speech;

/**
 * A speech engine.
 */
public interface SpeechEngine {

    /** The name of the speech engine. */
    public String getName();

    /**
     * @return true if active, false if inactive.
     */
    public boolean isActive();

    /**
     * Sets a callback.
     *
     * @param callback The callback function to be used.
     */
    public void setCallback(e3.k_2 callback);

    /**
     * Registers a callback for a topic.
     *
     * @param topic Topic identifier.
     */
    public void register(String topic, ProviderCountCollector callback);

    /**
     * Subscribes a callback to a topic.
     *
     * @param topic Topic identifier.
     */
    public void subscribe(String topic, e3.n_2 callback);

    /**
     * Speaks a phrase.
     *
     * @param monologPhrase The message to speak.
     */
    public void speak(String monologPhrase,
                      String languageCode,
                      String prebuiltVoiceName,
                      e3.k_2 callback);
}
