package app.garvarex.speech;

import java.util.List;

import app.garvarex.data2.TtsVoice;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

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
    public void setCallback(Function1<List<String>, Unit> callback);

    /**
     * Registers a callback for a topic.
     *
     * @param topic Topic identifier.
     */
    public void register(String topic, Function1<List<TtsVoice>, Unit> callback);

    /**
     * Opens a streaming audio pipe for a voice; the callback gets (pipe, audio), or (null, null).
     *
     * @param topic Topic identifier.
     */
    public void processUtterance(String topic, Function2<Object, Object, Object> callback);

    /**
     * Speaks a phrase.
     *
     * @param monologPhrase The message to speak.
     */
    public void speak(String monologPhrase,
                      String languageCode,
                      String prebuiltVoiceName,
                      Function1<byte[], Unit> callback);
}
