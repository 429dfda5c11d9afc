/*
 * Turns a streamed language-model reply into speech during a phone call. Chunks arrive through
 * onSpeechChunk. They are either streamed straight to a connected audio pipe or gathered into
 * sentences that are spoken one at a time. onFinalResult then flushes what is left and resets the
 * buffers. Both callbacks first check isCallStillValid, which stops playback and drops the reply
 * once the manager's unsent-message count differs from the snapshot taken at construction.
 * handleReply turns "#press_key" markers into dialled digits. While the other side is talking, a
 * ready reply is parked on the manager instead of spoken.
 */
package app.garvarex.client

import android.content.Intent
import android.util.Log
import app.garvarex.R
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.getRemoteLong
import app.garvarex.util.getStringPref
import app.garvarex.util.logError
import app.garvarex.util.showToast
import call.CallActivityRunnable
import o.Cancellable
import java.util.UUID

class ConversationHandler(val manager: CallManager) {

  /**
   * Snapshot of the unsent-message count; a later mismatch marks this reply as stale.
   */
  var generation  = CallManager.countUnsentMessages(manager)
  /**
   * replyBuffer holds the whole reply so far for display and the conversation history;
   * sentenceBuffer holds only the text not yet spoken.
   */
  private val replyBuffer = StringBuilder()
  private val sentenceBuffer = StringBuilder()
  private var replyStarted = false
  private val startTime = System.currentTimeMillis()
  /**
   * One id ties together the on-screen message, the spoken audio and the conversation entry; reset
   * and onError replace it so the next reply gets its own.
   */
  private var responseId = UUID.randomUUID().toString()

  /**
   * Minimum buffered length before a sentence may be cut; 0 turns sentence cutting off entirely.
   */
  private val minSentenceLength = getRemoteLong("minimum_sentence_break")

  // The reply is stale once the caller has started a newer utterance.
  private fun isCallStillValid(): Boolean {
    // On a mismatch it clears queued audio, stops the track, silences the device and resets both
    // the conversation and this handler before returning false.
    if (generation == CallManager.countUnsentMessages(manager)) return true
    (manager.callScreen as CallActivity?)?.let { it.runOnUiThread(CallActivityRunnable(it, 1)) }
    Log.e("VoypPhone", "LLM Abort, caller is already talking")
    manager.audioRequestQueue.clear()
    manager.stopAudioTrack()
    manager.twilioManager.audioDevice.setSilenced(true)
    manager.llmConversation?.reset()
    reset()
    return false
  }

  fun onSpeechChunk(chunk: String?, subscription: Cancellable?) {
    if (!isCallStillValid()) {
      subscription?.cancel()
      return
    }

    replyStarted = true
    sentenceBuffer.append(chunk)
    replyBuffer.append(chunk)

    // With a connected pipe each non-empty chunk is streamed as text and the screen shows the
    // reply so far, skipping sentence cutting. When sendText does not return true, the pipe is
    // dropped and this and later chunks fall back to sentence cutting.
    if (manager.audioPipe?.isConnected() == true && (chunk?.length ?: 0) > 0) {
      if (manager.audioPipe?.sendText(chunk!!, false) == true) {
        val reply = replyBuffer.toString()
        manager.showMessageOnScreen(reply, responseId, false)
        return
      } else {
        manager.audioPipe = null
      }
    }

    // Example with a minimum of 20: "Hi there." (9 characters) keeps buffering.
    if (minSentenceLength == 0L || sentenceBuffer.length < minSentenceLength) return
    val lastChar = if (chunk.isNullOrEmpty()) null else chunk[chunk.length - 1]
    // Only a chunk ending exactly in '.', '?' or '!' can cut, so a chunk ending in ". " waits for
    // a later one.
    if (lastChar != '.' && lastChar != '?' && lastChar != '!') return
    Log.i("VoypPhone", "new sentence: $sentenceBuffer")

    val httpIndex = sentenceBuffer.indexOf("http")
    val atSignIndex = sentenceBuffer.indexOf("@")
    // A sentence is not cut near a likely link or address. Example: in a 100-character buffer,
    // "http" at 70 is within the last 40 characters, so it waits.
    if ((httpIndex >= 0 && httpIndex > sentenceBuffer.length - 40) || (atSignIndex > 0 && atSignIndex > sentenceBuffer.length - 20)) return

    // Abbreviations and address fragments whose trailing period does not end a sentence
    for (ignored in listOf(
      "mister.", "Mr.", "Mrs.", "Dr.", "Ms.", "etc.", "p.", "p.m.", "a.", "a.m.", "etc.", "google.", "mail.",
      "yahoo.", "outlook.", "icloud.", "aol.", "mx.", ".com.", ".net.", ".org.", ".co."
    )) {
      // Case-insensitive suffix match, so "DR." also blocks the cut. A short one must be a whole
      // word, so "map." or "items." still cut.
      if (!sentenceBuffer.endsWith(ignored, true)) continue
      if (ignored.length <= 3 && sentenceBuffer.length > ignored.length && sentenceBuffer[sentenceBuffer.length - ignored.length - 1].isLetter()) continue
      Log.i("VoypPhone", "new sentence ignored because of $ignored: $sentenceBuffer")
      return
    }

    val spokenText = handleReply(sentenceBuffer.toString())
    // handleReply gives null when it consumed a "#press_key" command or the call dropped. The
    // sentence is then dropped, so a later sentence end does not handle the command again.
    if (spokenText == null || spokenText.isBlank()) {
      sentenceBuffer.setLength(0)
      return
    }

    // While `manager.otherSideTalking`, the sentence goes to the parked fields instead of being
    // spoken, and the buffer is not cleared.
    if (manager.otherSideTalking) {
      Log.i("VoypPhone", "sentence ignored, listening to call: $sentenceBuffer")
      manager.parkedReply = replyBuffer.toString()
      manager.parkedText = sentenceBuffer.toString()
      manager.parkedReplyId = responseId
      return
    }

    // The spoken text is the buffer itself; handleReply's result only decides whether to speak.
    val chunkToSpeak = sentenceBuffer.toString()
    sentenceBuffer.setLength(0)
    manager.speakText(chunkToSpeak, responseId, PresetLambda.IGNORE_BYTES)
  }

  fun onFinalResult() {
    if (!isCallStillValid()) return

    // Sending empty text with the final flag closes the pipe stream; the buffers are reset only
    // when the reply is not blank.
    if (manager.audioPipe?.isConnected() == true) {
      manager.audioPipe?.sendText("", true)
      val reply = replyBuffer.toString()
      if (!reply.isBlank()) {
        manager.llmConversation?.addMessage(responseId, LlmMessage(reply, LlmMessageType.ASSISTANT))
        manager.showMessageOnScreen(reply, responseId, true)
        reset()
      }
      return
    }

    val fullReply = replyBuffer.toString()
    Log.i("VoypPhone", "conversation final result: $fullReply")

    if (!fullReply.isBlank()) {
      // No chunk reached this handler, so the whole reply is handled and spoken at once, and the
      // time since construction is logged as latency.
      if (!replyStarted) {
        val duration = System.currentTimeMillis() - startTime
        Log.i("VoypPhone", "llm ${manager.llmConversation?.javaClass?.simpleName} Call reply done ${duration}ms")

        val handledReply = handleReply(fullReply)
        if (handledReply != null && !handledReply.isBlank()) {
          if (manager.otherSideTalking) {
            manager.parkedReply = fullReply
            manager.parkedText = fullReply
            manager.parkedReplyId = responseId
            reset()
            return
          }
          manager.speakText(handledReply, responseId, PresetLambda.IGNORE_BYTES_SECOND)
        }
      } else {
        // Chunks were streamed, so only the unfinished last sentence remains in sentenceBuffer.
        if (manager.otherSideTalking) {
          manager.parkedReply = fullReply
          manager.parkedText = sentenceBuffer.toString()
          manager.parkedReplyId = responseId
          reset()
          return
        }
        if (!sentenceBuffer.isBlank()) {
          val handledReply = handleReply(sentenceBuffer.toString())
          if (handledReply != null && !handledReply.isBlank()) {
            val remaining = sentenceBuffer.toString()
            manager.speakText(remaining, responseId, PresetLambda.IGNORE_BYTES_THIRD)
          }
        }
      }
    }
    // Reset gives the next reply a fresh id and empty buffers; replyStarted and generation are
    // left as they are.
    reset()
  }

  fun onError(error: Throwable) {
    // The toast and the UI runnable run only when the error has a message.
    responseId = UUID.randomUUID().toString()
    error.message?.let { msg ->
      manager.app.showToast(msg)
      (manager.callScreen as CallActivity?)?.let { it.runOnUiThread(CallActivityRunnable(it, 1)) }
    }
  }

  fun handleReply(reply: String?): String? {
    Log.i("VoypPhone", "llm handling reply $reply")
    // A dropped call returns null without a toast; a blank reply shows the network-error toast.
    if (!manager.isCallConnected()) {
      Log.e("VoypPhone", "llm Abort reply, call is not connected anymore")
      return null
    }

    val app = manager.app

    if (reply == null || reply.isBlank()) {
      app.showToast(R.string.network_error)
      return null
    }

    val pressIndex = reply.indexOf("#press_key")
    // The key after "#press_key", as the local prompt asks for it, is sent as a digit. Example:
    // "ok #press_key 3" sends "3". A missing key fails inside the try.
    if (pressIndex >= 0) {
      try {
        // 10 is the length of "#press_key", and a leading '[' is skipped, so "#press_key [5]"
        // sends "5".
        val digit = reply.substring(pressIndex + 10).trim().trimStart('[')[0]
        manager.sendDigits(digit.toString())
        manager.showMessageOnScreen("#press $digit", System.currentTimeMillis().toString(), true)
        return null
      } catch (e: Exception) {
        app.logError(e)
        // On failure the text before the marker is returned, minus the one character before it.
        // Example: "Sure #press_key" gives "Sure".
        return if (pressIndex > 0) reply.substring(0, pressIndex - 1) else null
      }
    }

    return reply
  }

  fun reset() {
    responseId = UUID.randomUUID().toString()
    replyBuffer.setLength(0)
    sentenceBuffer.setLength(0)
  }

  fun startCopilot(question: String, speak: Boolean?) {
    val app = manager.app
    if (speak == true) {
      // The fallback line is spoken in the saved language, or "en-US", with the user's name or an
      // empty string filled in.
      val language = app.getStringPref("language", null) ?: "en-US"
      val fallbackMessageId = CallManager.FALLBACK_MESSAGE_IDS.random()
      val fallbackText = app.getString(fallbackMessageId, app.currentUser?.name ?: "")
      app.voypClient.say(fallbackText, language, SayCallbackLambda(manager, 0))
    }

    val intent = Intent(app, CallActivity::class.java).apply {
      putExtra("copilot", question)
      // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    app.startActivity(intent)
  }
}
