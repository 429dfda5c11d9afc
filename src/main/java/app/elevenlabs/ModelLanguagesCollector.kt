/*
 * Turns the models listing into the locale tags the client offers. run picks each model whose
 * modelId equals the client's and maps each of its language ids through a fixed table to one or
 * more tags. It appends them to client.languages and calls back with that list. It runs on the
 * main scope from loadLanguages, and the list it fills is what loadVoices checks and what later
 * loadLanguages calls return.
 */
package app.elevenlabs

class ModelLanguagesCollector(
    private val models: List<ElevenLabsModel>,
    private val client: ElevenLabsClient,
    private val callback: (List<String>) -> Unit
) {
    public fun run() {
        for (model in models) {
            // Models other than the client's are skipped; when none matches, the callback is never
            // called. Two entries with the same id would each append and each call back.
            if (client.modelId != model.modelId) {
                continue
            }
            // Tags are appended to the client's own list, so later loadLanguages calls find it
            // non-empty and return it without a request.
            val languages: ArrayList<String> = client.languages
            // A null languages list skips the mapping and goes straight to the fallback below.
            val modelLanguages: List<ElevenLabsLanguage>? = model.languages
            if (modelLanguages != null) {
                val iterator: Iterator<ElevenLabsLanguage> =
                    modelLanguages.iterator()
                while (iterator.hasNext()) {
                    // Each id adds its tags, and ids not in the table add nothing. Example: ids en
                    // and pt give en-US, en-GB, pt-PT, pt-BR in that order.
                    when (iterator.next().languageId) {
                        "ar" -> {
                            languages.addAll(listOf("ar-EG", "ar-SA"))
                        }

                        "bg" -> {
                            languages.addAll(listOf("bg-BG"))
                        }

                        "cs" -> {
                            languages.addAll(listOf("cs-CZ"))
                        }

                        "da" -> {
                            languages.addAll(listOf("da-DK"))
                        }

                        "de" -> {
                            languages.addAll(listOf("de-DE"))
                        }

                        "el" -> {
                            languages.addAll(listOf("el-GR"))
                        }

                        "en" -> {
                            languages.addAll(listOf("en-US", "en-GB"))
                        }

                        "es" -> {
                            languages.addAll(listOf("es-ES"))
                        }

                        "fi" -> {
                            languages.addAll(listOf("fi-FI"))
                        }

                        "fr" -> {
                            languages.addAll(listOf("fr-FR", "fr-CA"))
                        }

                        "hi" -> {
                            languages.addAll(listOf("hi-IN"))
                        }

                        "id" -> {
                            languages.addAll(listOf("id-ID"))
                        }

                        "it" -> {
                            languages.addAll(listOf("it-IT"))
                        }

                        "ja" -> {
                            languages.addAll(listOf("ja-JP"))
                        }

                        "ko" -> {
                            languages.addAll(listOf("ko-KR"))
                        }

                        "ms" -> {
                            languages.addAll(listOf("ms-MY"))
                        }

                        "nl" -> {
                            languages.addAll(listOf("nl-BE", "nl-NL"))
                        }

                        "pl" -> {
                            languages.addAll(listOf("pl-PL"))
                        }

                        "pt" -> {
                            languages.addAll(listOf("pt-PT", "pt-BR"))
                        }

                        "ro" -> {
                            languages.addAll(listOf("ro-RO"))
                        }

                        "ru" -> {
                            languages.addAll(listOf("ru-RU"))
                        }

                        "sk" -> {
                            languages.addAll(listOf("sk-SK"))
                        }

                        "sv" -> {
                            languages.addAll(listOf("sv-SE"))
                        }

                        "ta" -> {
                            languages.addAll(listOf("ta-IN"))
                        }

                        "tr" -> {
                            languages.addAll(listOf("tr-TR"))
                        }

                        "uk" -> {
                            languages.addAll(listOf("uk-UA"))
                        }

                        "zh" -> {
                            languages.addAll(listOf("zh-CN"))
                        }
                    }
                }
            }
            // When nothing was mapped, en-US is added, so the callback never gets an empty list.
            if (languages.isEmpty()) {
                languages.add("en-US")
            }
            // The callback receives the client's own list, the same object later returned by
            // loadLanguages.
            callback.invoke(languages)
        }
    }
}
