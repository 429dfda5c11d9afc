package app.garvarex.speech

import kotlinx.coroutines.delay

// Restarts recognition when an interim transcript is still pending after three seconds.
internal suspend fun restartSpeechJob(manager: SpeechStreamManager, observer: SpeechResponseObserver) { try { delay(3000); if (!manager.transcript.isNullOrBlank()) { manager.stopRecognition(); manager.startRecognition(observer.language, observer.listener) } } catch (e: Exception) {} }
