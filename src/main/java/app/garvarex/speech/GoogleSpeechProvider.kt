/*
 * Speaks text and lists voices through Google Cloud Text-to-Speech. Client settings come from
 * passing a TextToSpeechConfigurer to the app's remote-config fetch under the key google_speech.
 * Language and voice requests are answered from the in-memory languages and voices lists when
 * those hold entries. Otherwise they go through fetchSpeechSettings, and a voice request runs the
 * language load first. Every speak call fetches settings again before synthesizing.
 * defaultVoiceName reads the same voices list together with a fixed per-locale name catalog, so
 * names are handed out in list order as voices for a language accumulate.
 */
package app.garvarex.speech

import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.data2.TtsVoice
import catalog.LocaleCatalog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.logError
import com.google.cloud.texttospeech.v1.TextToSpeechClient
import com.google.cloud.texttospeech.v1.TextToSpeechSettings
import kotlinx.coroutines.coroutineScope

class GoogleSpeechProvider(@JvmField val app: VoypApplication) : SpeechEngine {

    /**
     * When this is non-empty, loadLanguages answers on the main thread without fetching remote
     * settings.
     */
    @JvmField val languages: ArrayList<String> = ArrayList()
    /**
     * Shared helpers; defaultVoiceName reads the provider's private catalog, which a companion
     * member is allowed to access.
     */
    companion object {

        // Uses the male or female list for the exact language code. For example, with two en-US
        // voices held and Gender.FEMALE, count is 2 and the result is Ava. The result is null when
        // the language has no catalog entry or when count reaches the list length.
        @JvmStatic
        fun defaultVoiceName(provider: GoogleSpeechProvider, language: String, gender: Gender): String? {
            // Lookup is by exact key, so a code outside the catalog, or one differing in case such
            // as en-us, gives a null locale and the when then yields null.
            val locale = provider.localeCatalog.localeNames[language]
            val names = when (gender) {
                Gender.MALE -> locale?.maleNames
                Gender.FEMALE -> locale?.femaleNames
            }
            if (names == null) return null
            // Picks the name at the position matching how many voices the language already has
            val count = provider.voices.toTypedArray().count { it.language == language }
            // List lengths differ: en-US has 29 male names and the other lists have 30, so the
            // 30th en-US male voice gets null.
            return if (count < names.size) names[count] else null
        }
    }
    /**
     * The catalog is keyed by exact locale code and covers eleven locales; nl-BE and es-US carry
     * the same name lists as nl-NL and es-ES, so defaultVoiceName yields the same sequence for
     * each pair.
     */
    private val localeCatalog = LocaleCatalog(11, false).apply {
        localeNames = mapOf(
            "en-US" to CommonNames(
                maleNames = arrayOf("James", "Noah", "Liam", "William", "Ethan", "Michael", "Alexander", "Daniel", "Henry", "Joseph", "Oliver", "David", "Benjamin", "Andrew", "Lucas", "Mason", "Elijah", "Aiden", "Logan", "Jackson", "David", "Benjamin", "Michael", "Joseph", "Daniel", "Andrew", "Matthew", "Alexander", "Henry"),
                femaleNames = arrayOf("Emma", "Olivia", "Ava", "Isabella", "Sophia", "Charlotte", "Mia", "Amelia", "Harper", "Evelyn", "Abigail", "Emily", "Elizabeth", "Sofia", "Ella", "Avery", "Scarlett", "Grace", "Chloe", "Victoria", "Madison", "Luna", "Stella", "Hannah", "Penelope", "Layla", "Lily", "Aria", "Zoe", "Nora")
            ),
            "en-GB" to CommonNames(
                maleNames = arrayOf("Harry", "George", "Noah", "Oliver", "Charlie", "Leo", "Jacob", "Oscar", "Thomas", "Muhammad", "Alfie", "Henry", "William", "Archie", "Theo", "Lucas", "Benjamin", "Max", "Jack", "Daniel", "Arthur", "Joshua", "Freddie", "James", "Logan", "Alexander", "Edward", "Adam", "Riley", "Louis"),
                femaleNames = arrayOf("Olivia", "Amelia", "Isla", "Ava", "Emily", "Sophia", "Grace", "Mia", "Poppy", "Isabella", "Ella", "Lily", "Freya", "Ivy", "Florence", "Evie", "Sophie", "Phoebe", "Evelyn", "Charlotte", "Sienna", "Alice", "Matilda", "Ruby", "Scarlett", "Chloe", "Isabelle", "Daisy", "Elsie", "Millie")
            ),
            "pt-PT" to CommonNames(
                maleNames = arrayOf("João", "Afonso", "Martim", "Francisco", "Tomás", "Santiago", "Rodrigo", "Gabriel", "Diogo", "Miguel", "Duarte", "Simão", "Lourenço", "Pedro", "Lucas", "Benjamin", "António", "Dinis", "Vicente", "Gonçalo", "David", "Henrique", "Rafael", "Salvador", "Lourenço", "Guilherme", "Bernardo", "Tiago", "Tomás", "Xavier"),
                femaleNames = arrayOf("Maria", "Matilde", "Leonor", "Beatriz", "Carolina", "Mariana", "Ana", "Lara", "Inês", "Sofia", "Rita", "Francisca", "Clara", "Laura", "Isabel", "Margarida", "Madalena", "Diana", "Alice", "Vitória", "Carlota", "Luana", "Leonor", "Sara", "Constança", "Gabriela", "Marta", "Mafalda", "Íris", "Catarina")
            ),
            "pt-BR" to CommonNames(
                maleNames = arrayOf("Miguel", "Arthur", "Heitor", "Bernardo", "Davi", "Lorenzo", "Gabriel", "Enzo", "Matheus", "Lucas", "Benjamin", "Nicolas", "Guilherme", "Rafael", "Pedro", "Joaquim", "Samuel", "Cauã", "Henrique", "Gustavo", "Murilo", "Felipe", "João", "Isaac", "Daniel", "Leonardo", "Anthony", "Vitor", "Eduardo", "Bruno"),
                femaleNames = arrayOf("Sophia", "Alice", "Laura", "Isabella", "Manuela", "Isadora", "Maria", "Lívia", "Valentina", "Giovanna", "Helena", "Beatriz", "Luiza", "Mariana", "Lara", "Cecília", "Eloá", "Alicia", "Stella", "Isis", "Lavinia", "Amanda", "Yasmin", "Camila", "Alícia", "Sarah", "Vitória", "Carolina", "Lorena", "Clara")
            ),
            "it-IT" to CommonNames(
                maleNames = arrayOf("Leonardo", "Francesco", "Alessandro", "Mattia", "Lorenzo", "Davide", "Andrea", "Gabriele", "Matteo", "Tommaso", "Federico", "Riccardo", "Niccolò", "Filippo", "Giovanni", "Emanuele", "Samuele", "Diego", "Cristian", "Christian", "Daniele", "Antonio", "Stefano", "Marco", "Raffaele", "Giacomo", "Simone", "Alessio", "Giuseppe", "Edoardo"),
                femaleNames = arrayOf("Sofia", "Giulia", "Aurora", "Ginevra", "Emma", "Martina", "Chiara", "Alice", "Greta", "Bianca", "Viola", "Anna", "Marta", "Laura", "Clara", "Giorgia", "Beatrice", "Arianna", "Alessia", "Elisa", "Noemi", "Camilla", "Isabella", "Giovanna", "Caterina", "Nicole", "Alessandra", "Ludovica", "Elena", "Sara")
            ),
            "fr-FR" to CommonNames(
                maleNames = arrayOf("Louis", "Gabriel", "Arthur", "Raphaël", "Lucas", "Jules", "Adam", "Léo", "Noah", "Hugo", "Liam", "Ethan", "Maël", "Noé", "Tom", "Nathan", "Paul", "Théo", "Alexandre", "Timéo", "Sacha", "Matteo", "Aaron", "Mathis", "Maxime", "Augustin", "Nolan", "Clément", "Valentin", "Robin"),
                femaleNames = arrayOf("Emma", "Louise", "Jade", "Chloé", "Lina", "Léa", "Lola", "Manon", "Inès", "Rose", "Camille", "Zoé", "Anaïs", "Léna", "Mila", "Julia", "Lou", "Agathe", "Capucine", "Ambre", "Clara", "Romane", "Thaïs", "Alice", "Margaux", "Eva", "Victoria", "Jeanne", "Lisa", "Apolline")
            ),
            "de-DE" to CommonNames(
                maleNames = arrayOf("Ben", "Paul", "Noah", "Elias", "Leon", "Finn", "Luis", "Maximilian", "Luca", "Jonas", "Felix", "Oskar", "Anton", "Moritz", "Julian", "David", "Mats", "Emil", "Jakob", "Matteo", "Theo", "Samuel", "Liam", "Henry", "Erik", "Benjamin", "Simon", "Jonathan", "Niklas", "Philipp"),
                femaleNames = arrayOf("Mia", "Emilia", "Hannah", "Sophia", "Anna", "Lina", "Lena", "Mila", "Marie", "Lara", "Ella", "Emma", "Leonie", "Sarah", "Clara", "Charlotte", "Frieda", "Greta", "Ida", "Julia", "Amelie", "Maja", "Zoe", "Johanna", "Isabella", "Nele", "Fiona", "Mathilda", "Eva", "Laura")
            ),
            "nl-NL" to CommonNames(
                maleNames = arrayOf("Noah", "Daan", "Lucas", "Levi", "Sem", "Finn", "Milan", "Liam", "Luuk", "Bram", "Jesse", "Mees", "Thomas", "Adam", "Ruben", "Max", "Noud", "Julian", "Sam", "Olivier", "Thijs", "Lars", "Boaz", "Sven", "Siem", "Tim", "Stijn", "Jens", "Hugo", "Nick"),
                femaleNames = arrayOf("Emma", "Tess", "Sophie", "Julia", "Mila", "Anna", "Sara", "Eva", "Zoë", "Liv", "Saar", "Lynn", "Noor", "Fleur", "Lotte", "Isa", "Olivia", "Nina", "Evi", "Roos", "Lieke", "Lara", "Emily", "Elin", "Amber", "Lina", "Lara", "Isabella", "Lola", "Isa")
            ),
            "nl-BE" to CommonNames(
                maleNames = arrayOf("Noah", "Daan", "Lucas", "Levi", "Sem", "Finn", "Milan", "Liam", "Luuk", "Bram", "Jesse", "Mees", "Thomas", "Adam", "Ruben", "Max", "Noud", "Julian", "Sam", "Olivier", "Thijs", "Lars", "Boaz", "Sven", "Siem", "Tim", "Stijn", "Jens", "Hugo", "Nick"),
                femaleNames = arrayOf("Emma", "Tess", "Sophie", "Julia", "Mila", "Anna", "Sara", "Eva", "Zoë", "Liv", "Saar", "Lynn", "Noor", "Fleur", "Lotte", "Isa", "Olivia", "Nina", "Evi", "Roos", "Lieke", "Lara", "Emily", "Elin", "Amber", "Lina", "Lara", "Isabella", "Lola", "Isa")
            ),
            "es-ES" to CommonNames(
                maleNames = arrayOf("Hugo", "Mateo", "Martín", "Lucas", "León", "Daniel", "Adrián", "Mario", "Javier", "Izan", "David", "Alejandro", "Gabriel", "Pablo", "Álvaro", "Santiago", "Diego", "Leo", "Manuel", "Marcos", "Alonso", "Luis", "Carlos", "Miguel", "Eric", "Iker", "Enzo", "Bruno", "Óscar", "Pau"),
                femaleNames = arrayOf("Lucía", "Sofía", "Valentina", "Martina", "María", "Julia", "Emma", "Paula", "Daniela", "Valeria", "Alba", "Carla", "Sara", "Laura", "Carmen", "Marta", "Lola", "Aitana", "Ainhoa", "Noa", "Ariadna", "Nora", "Claudia", "Inés", "Leire", "Irene", "Olivia", "Elena", "Carlota", "Adriana")
            ),
            "es-US" to CommonNames(
                maleNames = arrayOf("Hugo", "Mateo", "Martín", "Lucas", "León", "Daniel", "Adrián", "Mario", "Javier", "Izan", "David", "Alejandro", "Gabriel", "Pablo", "Álvaro", "Santiago", "Diego", "Leo", "Manuel", "Marcos", "Alonso", "Luis", "Carlos", "Miguel", "Eric", "Iker", "Enzo", "Bruno", "Óscar", "Pau"),
                femaleNames = arrayOf("Lucía", "Sofía", "Valentina", "Martina", "María", "Julia", "Emma", "Paula", "Daniela", "Valeria", "Alba", "Carla", "Sara", "Laura", "Carmen", "Marta", "Lola", "Aitana", "Ainhoa", "Noa", "Ariadna", "Nora", "Claudia", "Inés", "Leire", "Irene", "Olivia", "Elena", "Carlota", "Adriana")
            )
        )
    }

    private val voiceCache by lazy { HashMap<String, ByteArray>() }

    /**
     * Held voices, read by defaultVoiceName for counting and by voicesForLanguage for filtering;
     * voicesForLanguage empties it when filtering throws.
     */
    val voices: MutableList<TtsVoice> = ArrayList()

    override fun isActive(): Boolean = false

    override fun loadLanguages(callback: (List<String>) -> Unit) {
        if (languages.isNotEmpty()) {
            MainScope().launch(block = providerLanguagesCoroutine(callback, this))
        } else {
            Log.i("GoogleSpeech", "Loading google speech languages")
            // The callback is reached only after settings arrive; if the fetch throws,
            // fetchSpeechSettings logs the error and this callback is not invoked from here.
            fetchSpeechSettings(listVoicesLambda(callback, this))
        }
    }
    /**
     * Voices already held for the language are emitted on the main thread. With none held, the
     * request goes through loadLanguages so languages load first.
     */
    override fun loadVoices(language: String, collector: (List<TtsVoice>) -> Unit) {
        // voicesForLanguage returns a new list, so the list emitted below does not change when
        // voices is later modified.
        val voicesForLanguage = voicesForLanguage(language)

        if (voicesForLanguage.isNotEmpty()) {
            MainScope().launch(block = emitVoicesCoroutine(collector, voicesForLanguage))
        } else {
            // collector is wrapped, together with this provider and the language, into the
            // languages callback, so it is reached only through the loadLanguages path.
            loadLanguages(toVoiceListLambda(collector, this, language))
        }
    }

    /**
     * Settings are fetched on each call before synthesis; synthesizeTask takes voice before
     * language, the reverse of this method's parameter order.
     */
    override fun speak(text: String, language: String, voice: String, listener: (ByteArray?) -> Unit) {
        fetchSpeechSettings(
            synthesizeTask(
                text,
                voice,
                language,
                this, listener
            )
        )
    }

    /**
     * VoiceFetchLambda picks an engine by comparing its getName, lower-cased with Locale.ROOT,
     * against a requested string, so this engine is selected by exactly google.
     */
    override fun getName(): String = "google"

    /**
     * Wraps callback in a TextToSpeechConfigurer bound to this provider and hands it to the
     * remote-config fetch for google_speech. An exception thrown during that call is reported
     * through logError and Log.e and is not rethrown, so the caller's callback is then not invoked
     * from here.
     */
    fun fetchSpeechSettings(callback: (TextToSpeechSettings) -> Unit) {
        try {
            app.fetchRemoteConfig("google_speech", TextToSpeechConfigurer(this, callback))
        } catch (e: Exception) {
            app.logError(e)
            Log.e("GoogleSpeech", "Error fetching speech settings", e)
        }
    }
    override fun openVoiceStream(voice: String, listener: (Any?, Any?) -> Any?) {
    }

    /**
     * Lists the client's voices into this provider and passes the language codes to callback.
     */
    suspend fun loadVoices(client: TextToSpeechClient?, callback: (List<String>) -> Unit) = coroutineScope {
        // coroutineScope makes this function suspend until every coroutine VoiceListFetcher
        // launches in the given scope has finished, and a failing child cancels the rest.
        VoiceListFetcher(client, callback, this@GoogleSpeechProvider).invoke(this)
    }

/**
 * Matches language codes by case-sensitive equality into a fresh list. If filtering throws, the
 * error is logged, voices is emptied and an empty list is returned, which loadVoices treats as no
 * voices held, so it falls back to loadLanguages.
 */
fun voicesForLanguage(language: String): MutableList<TtsVoice> =
    try {
        voices
            .asSequence()
            .filter { language == it.language }
            .toMutableList()
    } catch (e: Exception) {
        app.logError(e)
        voices.clear()
        ArrayList()
    }



}
