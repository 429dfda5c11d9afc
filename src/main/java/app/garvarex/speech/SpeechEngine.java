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
     * Loads the language tags the engine speaks.
     *
     * @param callback Receives the language tags.
     */
    public void loadLanguages(Function1<List<String>, Unit> callback);

    /**
     * Loads the engine's voices for a language.
     *
     * @param language Language tag, e.g. "en-US".
     */
    public void loadVoices(String language, Function1<List<TtsVoice>, Unit> callback);

    /**
     * Opens a streaming audio pipe for a voice; the callback gets (pipe, audio), or (null, null).
     *
     * @param voice The voice id.
     */
    public void openVoiceStream(String voice, Function2<Object, Object, Object> callback);

    /**
     * Speaks a phrase.
     *
     * @param text The message to speak.
     */
    public void speak(String text,
                      String languageCode,
                      String voice,
                      Function1<byte[], Unit> callback);
}
