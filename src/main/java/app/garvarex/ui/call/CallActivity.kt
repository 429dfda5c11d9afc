/*
 * Runs the in-call screen: it shows who is being called, the call state, the conversation, smart
 * replies and the controls for mute, hold, audio route, dialpad, copilot and auto reply. Call
 * events arrive through the TwilioCallListener callbacks once onCreate registers the activity with
 * the CallManager; each callback sets the status text and then calls updateCallButtons, which
 * redraws every control from the current call state. When isPhoneCall is overridden to return
 * false, the same screen serves a chat without a call, and each lifecycle method takes its
 * non-call branch. onResume and onPause start and stop a repeating timer task, and onDestroy
 * releases the sensor, audio routing and reply client.
 */
package app.garvarex.ui.call

import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Bundle
import android.text.InputFilter
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.data2.VoypContact
import app.garvarex.data.model.TwilioCall
import app.garvarex.data.model.VoypCallMessage
import app.animation.AnimatorStarter
import call.CallActionCallback
import call.CallActivityProvider
import call.CallActivityRunnable
import call.CallControlClickListener
import call.CallTimerTask
import call.ChatInputListener
import call.DependencyFactory
import call.MessageAdapter
import call.PowerMenuFactory
import call.ScrollToLatestMessageCoroutine
import call.ShortcutMenuClickListener
import call.SmartReplyTouchListener
import call.smartReplyCoroutine
import app.garvarex.client.CallHost
import app.garvarex.client.CallManager
import app.garvarex.client.TwilioCallListener
import com.gauravk.audiovisualizer.base.BaseVisualizer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.mlkit.nl.smartreply.SmartReply
import com.google.mlkit.nl.smartreply.SmartReplyGenerator
import com.google.mlkit.nl.smartreply.TextMessage
import com.skydoves.powermenu.PowerMenu
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import databinding.CallActivityBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.garvarex.util.RequestBuilder
import app.garvarex.util.findContact
import app.garvarex.util.formatE164
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.getStringPref
import app.garvarex.util.hideKeyboard
import app.garvarex.util.loadContactPhoto
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.setBooleanPref
import app.garvarex.util.showKeyboard
import app.garvarex.util.showToast
import app.garvarex.util.vibrate
import app.icondialog.TextChangeWatcher
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import java.util.Date
import java.util.Timer
import java.util.UUID

/**
 * Listens to the proximity sensor and to call events, and acts as the CallManager's call screen
 * while a call is active.
 */
open class CallActivity : AppCompatActivity(), SensorEventListener, TwilioCallListener,
  CallHost {
  /**
   * Set in onCreate; anything that reads it before setContentView throws, because it is lateinit.
   */
  lateinit var binding: CallActivityBinding

  val app: VoypApplication by lazy { application as VoypApplication }
  /**
   * Both are taken on first use from the application object, so the call state they hold is shared
   * with the rest of the app.
   */
  val controller: CallManager by lazy { app.callManager }

  /**
   * Found by its R.id.copilot container in onCreate; it stays null when that fragment is absent or
   * has another type, and then onNewIntent skips the copilot text updates.
   */
  private var copilotFragment: CallCopilotFragment? = null
  internal val animatorStarter by lazy { CallActivityProvider(this, 1).invoke() as AnimatorStarter }
  /**
   * By default this is the controller's own list, not a copy, so clearing or filling it also
   * changes what the CallManager holds.
   */
  open val messages: ArrayList<VoypCallMessage> get() = controller.conversationMessages

  private lateinit var sensorManager: SensorManager
  private var proximitySensor: Sensor? = null

  var suggestionBuilder: RequestBuilder? = null

  private var callTimer: Timer? = null

  lateinit var audioSwitch: AudioSwitch

  /**
   * Fixed at true, so whether the screen counts as a call depends only on isPhoneCall.
   */
  private val callActive = true

  /**
   * A new task is made on each resume, because a cancelled TimerTask cannot be scheduled again.
   */
  private var updateTask: CallTimerTask? = null

  private lateinit var scrollContainer: View
  private lateinit var buttonContainer: ViewGroup

  lateinit var number: String
  lateinit var messagesAdapter: MessageAdapter

  var pendingCount = -1
  /**
   * Tracks whether the typing panel is open; toggleKeyboard flips it and updateInputVisibility
   * reads it.
   */
  private var inputVisible = false
  /**
   * Holds the stream that volume keys controlled before the call, read in onCreate and restored in
   * onCallDisconnected.
   */
  private var savedVolumeStream = -1
  lateinit var audioVisualizer: BaseVisualizer
  private lateinit var callStatus: TextView

  /** The saved shortcut texts offered by the shortcut menu. */
  @Suppress("UNCHECKED_CAST")
  val lazyShortcuts = lazy(CallActivityProvider(this, 2)) as Lazy<List<String>>

  @Suppress("UNCHECKED_CAST")
  val lazyPowerMenuFactory = lazy(CallActivityProvider(this, 4)) as Lazy<PowerMenuFactory>

  /**
   * Forced in onCreate, when the shortcut click listener is attached to it.
   */
  @Suppress("UNCHECKED_CAST")
  val powerMenu = lazy(CallActivityProvider(this, 3)) as Lazy<PowerMenu>

  /** Markdown of the messages is rendered to HTML with these. */
  val lazyParser: Lazy<Parser> = lazy { DependencyFactory.parserFactory() as Parser }
  val lazyRenderer: Lazy<HtmlRenderer> = lazy { DependencyFactory.rendererFactory() as HtmlRenderer }

  /** The conversation so far, as smart replies read it. */
  val replyList = ArrayList<TextMessage>()

  /**
   * Created together with the activity and closed in onDestroy.
   */
  val smartReplyClient: SmartReplyGenerator = SmartReply.getClient()

  // Shared by all dialpad keys
  private val clickListener = CallControlClickListener(this, 6)

  /**
   * Connecting shows the same ringing status as onCallRinging, but leaves the visualizer's
   * visibility alone.
   */
  override fun onCallConnecting(call: TwilioCall) {
    app.logEvent("call_ringing", null)
    callStatusView.text = getString(R.string.call_ringing)
    updateCallButtons()
  }

  /**
   * Shows the reconnecting status and hides the visualizer until a later callback redraws the
   * controls.
   */
  override fun onCallReconnectFailure(call: TwilioCall, error: Throwable?) {
    app.logEvent("call_reconnecting", null)
    callStatusView.text = getString(R.string.reconnecting)
    callScreenView().visibility = View.GONE
    updateCallButtons()
  }

  /**
   * A failure clears the controller's current call and closes the screen at once, without the
   * two-second delay used after a normal disconnect.
   */
  override fun onCallFailure(call: TwilioCall, error: Throwable?) {
    audioVisualizer.visibility = View.GONE
    controller.currentCall = null
    finish()
  }

  override fun onCallRinging(call: TwilioCall) {
    app.logEvent("call_ringing", null)
    callStatusView.text = getString(R.string.call_ringing)
    callScreenView().visibility = View.VISIBLE
    updateCallButtons()
  }

  override fun onCallConnected(call: TwilioCall) {
    app.logEvent("call_connected", null)
    callStatusView.text = getString(R.string.connected)

    // Volume keys act on the voice call stream while the call is connected.
    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
    // The answer button is no longer needed once the call is connected.
    val microphoneView = findViewById<View>(R.id.callAnswer)
    microphoneView.visibility = View.GONE

    // The visualizer follows the audio device's track and uses session 0 when there is no track; a
    // visualizer error is only logged, so audio routing and the button update below still run.
    try {
      audioVisualizer.setAudioSessionId(
        controller.twilioManager.audioDevice.audioTrack?.audioSessionId ?: 0
      )
      audioVisualizer.visibility = View.VISIBLE
    } catch (e: Exception) {
      Log.w("CallActivity", "Visualizer error", e)
    }

    audioSwitch.activate()
    updateCallButtons()
  }

  /**
   * A call that fails to connect is handled exactly like a disconnect.
   */
  override fun onCallConnectFailure(call: TwilioCall, error: Throwable?) = onCallDisconnected(call)

  override fun onCallDisconnected(call: TwilioCall) {
    audioSwitch.deactivate()
    // Puts back the volume stream saved in onCreate, undoing the voice call stream set on connect.
    setVolumeControlStream(savedVolumeStream)

    callStatusView.text = getString(R.string.call_disconnected)
    audioVisualizer.visibility = View.GONE
    updateCallButtons()

    // Runs the runnable on the main thread two seconds later, after the disconnected status has
    // been shown.
    window.decorView.postDelayed(CallActivityRunnable(this, 2), 2000L)
  }

  override fun onCallCancelled() = Unit

  override fun onSayAudioReady(audio: ByteArray) = Unit

  override fun onMuteChanged(muted: Boolean) {
    // The button stays usable in both states; the activated state shows a silent device.
    binding.callMute.isActivated = muted

    // While muted the visualizer follows the audio device's track; unmuted, it follows the
    // controller's track and is skipped when there is none. An inner failure is shown as a toast
    // and logged, and any other failure is logged; either way the mute icon is still updated.
    try {
      if (muted) {
        audioVisualizer.setAudioSessionId(
          controller.twilioManager.audioDevice.audioTrack?.audioSessionId ?: 0
        )
      } else {
        controller.audioTrack?.let {
          try {
            audioVisualizer.setAudioSessionId(it.audioSessionId)
          } catch (e: Exception) {
            e.localizedMessage?.let { message -> this.showToast(message) }
            Log.e("CallActivity", "Error setting audio session id", e)
          }
        }
      }
    } catch (e: Exception) {
      this.logError(e)
    }
    updateMuteIcon()
  }

  override fun onAudioReceived(audio: ByteArray) = Unit

  /**
   * Null or blank text is ignored. Otherwise the progress bar stays up until something hides it,
   * and each spoken message gets a fresh random id.
   */
  open fun sendMessage(text: CharSequence?) {
    if (text != null && !text.isBlank()) {
      setProgressVisible(true)
      controller.speakText(text, UUID.randomUUID().toString(), CallActionCallback(this, 1))
    }
  }

  /**
   * Blank text is dropped before any coroutine starts.
   */
  fun sendMessageAsync(text: String, id: String, synced: Boolean) {
    if (text.isBlank()) return

    // The list change, adapter notification and scroll all run on the main thread, so this may be
    // called from any thread. A message with a known id is updated in place; synced marks it
    // final.
    MainScope().launch {
      smartReplyCoroutine(this@CallActivity, synced, text, id)
    }
  }

  /**
   * Subclasses return true to keep the input usable when there is no active call; by default
   * updateCallButtons shows it disabled.
   */
  open fun shouldAllowInputWhenIdle() = false

  fun showInput() = binding.input.run {
    visibility = View.VISIBLE
    isEnabled = true
  }

  /**
   * Shown while a message is being spoken; showError and copilot suggestions hide it.
   */
  fun setProgressVisible(visible: Boolean) {
    binding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun toggleAutoReply() {
    this.vibrate(100L)

    // Writes the opposite of the current setting; the check below reads it back, so it follows the
    // new value. For example, with auto reply on this stores false and the else branch hangs up.
    controller.app.setBooleanPref("auto_reply", !controller.isAutoReplyEnabled())

    if (controller.isAutoReplyEnabled()) {
      this.logEvent("call_reply_on", null)
      // Turning auto reply on closes an open keyboard, because the reply is made for the user.
      if (inputVisible) {
        toggleKeyboard()
      }
      Toast.makeText(this, R.string.replying_to_incoming_calls_toast, Toast.LENGTH_SHORT).show()

      // A null call also passes this check. The audio pipe starts only when the last message came
      // from the other side, so a reply is still owed.
      if (controller.currentCall?.isMuted() != true) {
        val lastMessage = controller.conversationMessages.lastOrNull()
        if (lastMessage != null && !lastMessage.sent) {
          controller.startAudioPipe()
        }
      }
    } else {
      this.logEvent("call_reply_off", null)

      Toast
        .makeText(this, R.string.not_replying_to_incoming_calls_toast, Toast.LENGTH_SHORT)
        .show()

      // Turning auto reply off ends the current call.
      controller.hangUp()
    }
    updateReplyAlpha()
  }

  /**
   * The flag flips after the show or hide, so the first call opens the keyboard.
   */
  fun toggleKeyboard() {
    if (!inputVisible) {
      this.showKeyboard(binding.input.inputEditText)
    } else {
      this.hideKeyboard(binding.input.inputEditText)
    }
    inputVisible = !inputVisible
    updateInputVisibility()
  }

  /**
   * Called from the AudioSwitch listener whenever the devices or the selection change. Each route
   * button is shown only when its device type is available, and only the selected route is drawn
   * at full opacity, the others at 0.2.
   */
  fun updateAudioRouteButtons() {
    audioSwitch.availableAudioDevices.apply {
      val hasBluetooth = any { it is AudioDevice.BluetoothHeadset }
      val hasEarpiece = any { it is AudioDevice.Earpiece }
      val hasSpeaker = any { it is AudioDevice.Speakerphone }
      val hasHeadset = any { it is AudioDevice.WiredHeadset }

      binding.callBluetooth.setButtonVisible(hasBluetooth)
      binding.callHeadset.setButtonVisible(hasHeadset)
      binding.callEarPiece.setButtonVisible(hasEarpiece)
      binding.callSpeaker.setButtonVisible(hasSpeaker)

      binding.callBluetooth.alpha =
        if (audioSwitch.selectedAudioDevice is AudioDevice.BluetoothHeadset) 1f else 0.2f
      binding.callHeadset.alpha =
        if (audioSwitch.selectedAudioDevice is AudioDevice.WiredHeadset) 1f else 0.2f
      binding.callEarPiece.alpha =
        if (audioSwitch.selectedAudioDevice is AudioDevice.Earpiece) 1f else 0.2f
      binding.callSpeaker.alpha =
        if (audioSwitch.selectedAudioDevice is AudioDevice.Speakerphone) 1f else 0.2f
    }
  }

  override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

  /**
   * The order matters: the activity registers with the controller before the layout is inflated,
   * views are looked up before they are used, and the launch intent is handled last, once every
   * view and the copilot fragment are in place.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Only a call keeps the screen on, gets a timer and receives call events.
    if (isCallActive()) {
      window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
      callTimer = Timer()
      controller.callListener = this
      controller.callScreen = this
    }

    binding = CallActivityBinding.inflate(layoutInflater)
    setContentView(binding.root)

    if (isCallActive()) {
      // Redraws the controls each time the activity reaches STARTED again, so changes made while
      // it was hidden are shown.
      lifecycleScope.launch(Dispatchers.Main) {
        repeatOnLifecycle(Lifecycle.State.STARTED) { updateCallButtons() }
      }
    }

    audioSwitch = AudioSwitch(getApplicationContext())

    // Setup UI
    callStatus = findViewById(R.id.callStatus)
    // Must be read before onCallConnected switches the volume keys to the voice call stream.
    savedVolumeStream = this.volumeControlStream
    binding.callNumber.visibility = View.GONE

    val selectedNumber = intent.getStringExtra("number")
    selectedNumber?.let {
      // A contact passed with the intent wins; otherwise one is looked up by the number in E.164
      // form. The shown number is the contact's first number, or the raw extra when there is none.
      val contact = intent.getSerializableExtra("contact") as? VoypContact
        ?: this.findContact(this.formatE164(selectedNumber))
      number = contact?.numbers?.firstOrNull() ?: selectedNumber
      val numStr = this.formatPhoneNumber(number)

      // Without a contact the formatted number is the title, so the second number line is shown
      // only for contacts.
      binding.callName.text = if (contact == null) numStr else {
        contact.name ?: numStr
      }

      binding.callNumber.also { n ->
        n.text = numStr
        n.visibility = if (contact != null) View.VISIBLE else View.GONE
      }

      // A missing photo or bytes that do not decode leave the default image in place.
      this.loadContactPhoto(contact?.id?.toLongOrNull())?.let {
        BitmapFactory.decodeByteArray(
          it, 0, it.size
        )?.let { bitmap ->
          findViewById<ImageView>(R.id.contactImage).setImageBitmap(bitmap)
        }
      }
    }

    audioVisualizer = findViewById(R.id.audioVisualizer)
    scrollContainer = findViewById(R.id.scrollContainer)
    buttonContainer = findViewById(R.id.buttons)

    audioVisualizer.visibility = View.GONE

    binding.input.setInputListener(ChatInputListener(this))
    binding.input.inputEditText?.let {
      val f = it.filters
      // Unset remote config reads as 0, so the limit is never below 200 characters.
      val maxText = FirebaseRemoteConfig.getInstance().getLong("max_text").coerceAtLeast(200).toInt()
      // The length filter is appended, so filters already set on the field are kept.
      it.filters = f + InputFilter.LengthFilter(maxText)
    }

    binding.input.inputEditText.addTextChangedListener(TextChangeWatcher(this, 1))

    binding.input.setAttachmentsListener(ChatInputListener(this))

    // Reading value here builds the power menu on the spot.
    powerMenu.value.setOnMenuItemClickListener(ShortcutMenuClickListener(this))

    binding.smartReplies.removeAllViews()
    messagesAdapter = MessageAdapter(this)

    binding.messagesList.layoutManager = LinearLayoutManager(this)
    binding.messagesList.adapter = messagesAdapter
    binding.dialpad.visibility = View.GONE

    // One shared listener serves all twelve dialpad keys.
    findViewById<View>(R.id.zeroButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersTwoButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersThreeButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersFourButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersFiveButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersSixButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersSevenButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersEightButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersNineButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersStarButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersPoundButton).setOnClickListener(clickListener)
    findViewById<View>(R.id.lettersOneButton).setOnClickListener(clickListener)

    // Every call control uses the same listener class; only the number passed to it differs from
    // button to button.
    binding.callDialpad.setOnClickListener(CallControlClickListener(this, 0))

    binding.callMute.setOnClickListener(CallControlClickListener(this, 1))

    copilotFragment = supportFragmentManager.findFragmentById(R.id.copilot) as? CallCopilotFragment

    binding.apply {
      callHold.setOnClickListener(CallControlClickListener(this@CallActivity, 2))

      callCopilot.setOnClickListener(CallControlClickListener(this@CallActivity, 3))
      // The copilot panel starts closed, which also schedules a button redraw on the UI thread.
      setCopilotMode(false)

      callBluetooth.setOnClickListener(CallControlClickListener(this@CallActivity, 4))
      callHeadset.setOnClickListener(CallControlClickListener(this@CallActivity, 5))
      // Kind 7 selects the earpiece and kind 8 the speaker.
      callSpeaker.setOnClickListener(CallControlClickListener(this@CallActivity, 8))
      callEarPiece.setOnClickListener(CallControlClickListener(this@CallActivity, 7))
      callHangup.setOnClickListener(CallControlClickListener(this@CallActivity, 9))
      callDelete.setOnClickListener(CallControlClickListener(this@CallActivity, 10))
      callReply.setOnClickListener(CallControlClickListener(this@CallActivity, 11))

      // After recreation, the status text and the unsent input are put back.
      savedInstanceState?.let {
        if (it.containsKey("call_status")) {
          callStatusView.text = it.getString("call_status")
        }

        if (it.containsKey("input")) {
          val state = it.getString("input")
          if (!state.isNullOrBlank()) {
            binding.input.inputEditText.setText(state, TextView.BufferType.NORMAL)
          }
        }
        // Only a chat without a call restores messages from the bundle; during a call the
        // controller's list already holds them. Clearing first prevents duplicates.
        if (!isCallActive() && it.containsKey("messages")) {
          @Suppress("UNCHECKED_CAST")
          val savedMessages = it.getSerializable("messages") as? ArrayList<VoypCallMessage>
          if (savedMessages != null) {
            messages.clear()
            messages.addAll(savedMessages)
          }
        }
      }
    }

    updateCallButtons()

    // The proximity sensor is looked up in every mode but listened to only during a call.
    sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)

    if (isCallActive()) {
      sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST)
    }

    audioSwitch.start { _, _ -> updateAudioRouteButtons() }

    binding.input.button.contentDescription = getString(R.string.send_sms_message)

    // During a call back leaves the call running behind; otherwise it closes the screen.
    onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        if (isCallActive()) moveTaskToBack(true) else finish()
      }
    })

    // Passes the launch intent through the same path as later intents, so the hangup and copilot
    // extras work on first start too.
    onNewIntent(intent)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the reply client, the visualizer, the sensor listener and audio routing. The
    // controller's listener and screen are cleared only in call mode, the only mode that set them.
    smartReplyClient.close()

    audioVisualizer.release()
    sensorManager.unregisterListener(this)

    if (isCallActive()) {
      controller.callListener = null
      controller.callScreen = null
    }
    audioSwitch.stop()

    try {
      // The timer is cancelled only here, not on pause, so one timer serves every resume while the
      // activity lives.
      callTimer?.cancel()
    } catch (e: Exception) {
      // Ignore
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // A hangup request clicks the hang-up button, so it takes the same path as a tap.
    if (intent?.getBooleanExtra("hangup", false) == true) {
      binding.callHangup.callOnClick()
    }

    // A copilot suggestion opens the copilot panel, shows the suggestion in the fragment's counter
    // view and clears its context input.
    intent?.getStringExtra("copilot")?.let { suggestion ->
      setProgressVisible(false)
      updateCallButtons()
      setCopilotMode(true)
      copilotFragment?.counterView?.text = suggestion
      copilotFragment?.contextInput?.setText("")
    }
  }

  override fun onPause() {
    super.onPause()
    if (isCallActive()) {
      // Stops the duration updates while the screen is not visible.
      updateTask?.cancel()
    }
  }

  override fun onResume() {
    super.onResume()
    if (isCallActive()) {
      // The first tick comes after 100 ms, then one every 1000 ms.
      val task = CallTimerTask(this)
      updateTask = task
      callTimer?.schedule(task, 100L, 1000L)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString("call_status", callStatusView.text.toString())
    outState.putString("input", binding.input.inputEditText.text.toString())
    // Messages are saved only outside a call, matching the restore in onCreate.
    if (!isCallActive()) {
      outState.putSerializable("messages", messages)
    }
  }

  override fun onSensorChanged(event: SensorEvent?) {
    if (event != null) {
      val sensor = event.sensor
      if (sensor != null && sensor.type == Sensor.TYPE_PROXIMITY) {
        // For a proximity sensor, values[0] is the distance reading. With a maximum range of 5, a
        // reading of 0 counts as near and the screen is dimmed to 0.1; a reading of 5 is not below
        // the range, so brightness goes back to 1.
        val distance = event.values[0]
        // Dim the screen while the phone is held against the ear
        if (distance < (proximitySensor?.maximumRange ?: 0f)) {
          Log.d("ProximitySensor", "Near")
          val attributes = window.attributes
          attributes.screenBrightness = 0.1f
          window.attributes = attributes
        } else {
          Log.d("ProximitySensor", "Far")
          val attributes = window.attributes
          attributes.screenBrightness = 1f
          window.attributes = attributes
        }
      }
    }
  }

  /**
   * The audio visualizer doubles as the call screen view that the call callbacks show and hide.
   */
  private fun callScreenView() = audioVisualizer

  /**
   * Full opacity when auto reply is on and 0.2 when it is off, the same scheme the route buttons
   * use.
   */
  fun updateReplyAlpha() {
    binding.callReply.alpha = if (controller.isAutoReplyEnabled()) 1f else 0.2f
  }

  /**
   * The input and its panel are shown or hidden together, following inputVisible.
   */
  fun updateInputVisibility() {
    binding.input.visibility = if (inputVisible) View.VISIBLE else View.GONE
    findViewById<View>(R.id.inputPanel).visibility = if (inputVisible) View.VISIBLE else View.GONE
  }

  /**
   * With no current call the mic-on icon is shown.
   */
  fun updateMuteIcon() {
    val currentCall = controller.currentCall
    val icon = if (currentCall != null && currentCall.isMuted()) {
      R.drawable.ic_mic_off
    } else {
      R.drawable.ic_mic_on
    }
    binding.callMute.setImageResource(icon)
  }

  /**
   * Reads the status view found in onCreate; reading it earlier throws, because callStatus is
   * lateinit.
   */
  val callStatusView: TextView get() = callStatus

  /** Shows how long the call has lasted, e.g. "01:05". */
  fun setCallDuration(started: Date) {
    // The elapsed milliseconds are divided down to whole seconds; for 3725 seconds the text is
    // "1:02:05".
    callStatusView.text = DateUtils.formatElapsedTime((System.currentTimeMillis() - started.time) / 1000)
  }

  /** Hides the progress and shows an error (e.g. a failed spoken message). */
  fun showError(message: String?) {
    setProgressVisible(false)
    this.showToast(message)
  }

  /** The call screen's last row: the latest message scrolled into view after a short delay. */
  suspend fun scrollToLatestMessage() = ScrollToLatestMessageCoroutine(this).invoke(MainScope())

  /** Hides the in-call controls (dialpad, route and reply buttons). */
  fun hideCallControls() {
    // The copilot and reply buttons are hidden through their parent containers.
    binding.dialpad.visibility = View.GONE
    binding.callCopilot.setButtonVisible(false)
    binding.callReply.setButtonVisible(false)
  }

  /** Lays the screen out for a chat without a call; subclasses adapt it. */
  open fun applyContextLayout() = Unit

  /** The speech tag of the call: the number the chat is about, blank for a plain chat. */
  fun callSpeechTag(): String = intent.getStringExtra("number").orEmpty()

  /**
   * Overriding this to return false makes isCallActive false, which sends onCreate, the lifecycle
   * methods and updateCallButtons down their non-call paths.
   */
  open fun isPhoneCall(): Boolean = true

  /**
   * Sent messages are attributed to the "assistant" preference, defaulting to "Callmate".
   * Received ones use the displayed call name.
   */
  open fun getSenderName(msg: VoypCallMessage): CharSequence? = if (msg.sent) this.getStringPref(
    "assistant", "Callmate"
  ) else binding.callName.text

  // Only a phone call is a call; the context chat shares the screen without one.
  open fun isCallActive(): Boolean = callActive && isPhoneCall()

  /**
   * Redraws every control from the current call state; the call callbacks, the lifecycle repeat
   * and setCopilotMode all come back here.
   */
  open fun updateCallButtons() {
    callScreenView().visibility = if (isCallActive()) View.VISIBLE else View.GONE
    binding.callHangup.visibility = if (isCallActive()) View.VISIBLE else View.GONE
    binding.callDelete.visibility = if (!isCallActive()) View.VISIBLE else View.GONE

    if (isCallActive()) {
      val isRinging = controller.currentCall?.isRinging() == true

      // A missing call makes isDisconnected() null, and null != false is true, so no call is drawn
      // like a disconnected one: the bottom buttons are hidden.
      if (controller.currentCall?.isDisconnected() != false) {
        updateInputVisibility()
        binding.buttonsBottom.visibility = View.GONE
      } else {
        binding.buttonsBottom.visibility = View.VISIBLE
        // The input and the dialpad button appear only after the call connects, not while it
        // rings.
        binding.input.visibility =
          if (controller.currentCall?.isConnected() == true) View.VISIBLE else View.GONE
        binding.input.alpha = 1f
        binding.input.isEnabled = true
        binding.input.inputEditText.isEnabled = true

        updateReplyAlpha()
        updateMuteIcon()
        updateInputVisibility()

        binding.callDialpad.visibility =
          if (controller.currentCall?.isConnected() == true) View.VISIBLE else View.GONE

        // Copilot needs both a language model conversation and a connected call.
        binding.callCopilot.setButtonVisible(
          controller.llmConversation != null && controller.currentCall?.isConnected() == true
        )

        // The reply button needs a connected call and a last received message with text. If the
        // last received message is blank, or none has arrived, it stays hidden.
        binding.callReply.setButtonVisible(
          controller.conversationMessages.lastOrNull { !it.sent }?.text.isNullOrBlank()
            .not() && controller.currentCall?.isConnected() == true
        )
      }
      // Answer is offered only while the call is ringing.
      binding.callAnswer.visibility = if (isRinging) View.VISIBLE else View.GONE
    } else {
      updateInputVisibility()
      binding.buttonsBottom.visibility = View.GONE
      binding.callDialpad.visibility = View.GONE
      binding.callCopilot.setButtonVisible(false)

      binding.buttonsBottom.visibility = View.GONE
      // Outside a call the input stays on screen; unless this returns true it is disabled and
      // faded to 0.1.
      if (shouldAllowInputWhenIdle()) {
        binding.run {
          input.visibility = View.VISIBLE
          input.inputEditText.isEnabled = true
          input.alpha = 1f
          input.isEnabled = true
        }
      } else {
        binding.run {
          input.visibility = View.VISIBLE
          input.inputEditText.isEnabled = false
          input.alpha = 0.1f
          input.isEnabled = false
        }
      }

      binding.callAnswer.visibility = View.VISIBLE
    }
    // A chat without a call gets its own layout after the common redraw.
    if (!isPhoneCall()) applyContextLayout()
  }

  /**
   * runOnUiThread lets other threads call this; closing the panel brings back the buttons through
   * a full redraw.
   */
  fun setCopilotMode(enabled: Boolean) {
    // The copilot panel takes the place of the bottom buttons while it is open.
    runOnUiThread {
      binding.copilot.visibility = if (enabled) View.VISIBLE else View.GONE
      if (enabled) binding.buttonsBottom.visibility = View.GONE else updateCallButtons()
    }
  }

  companion object {
    /**
     * Shows or hides the button's parent, not the button itself. The parent changes only when its
     * visibility differs, and nothing happens when the parent is not a ViewGroup.
     */
    fun FloatingActionButton.setButtonVisible(visible: Boolean) {
      parent.also {
        if (it is ViewGroup && ((it as View).visibility == View.VISIBLE) != visible) {
          (it as View).visibility = if (visible) {
            View.VISIBLE
          } else {
            View.GONE
          }
        }
      }
    }

    /**
     * Locking on the activity keeps two updates from mixing their added views.
     */
    @JvmStatic
    fun updateSmartReplies(
      activity: CallActivity,
      replies: List<String>
    ) = synchronized(activity) {
      // Earlier suggestions are cleared first; an empty list hides the whole area.
      activity.binding.smartReplies.removeAllViews()

      if (replies.isEmpty()) {
        activity.binding.smartRepliesContent.visibility = View.GONE
        return@synchronized
      }

      activity.binding.smartRepliesContent.visibility = View.VISIBLE
      for (item in replies) {
        val smartReplyView = activity.layoutInflater
          .inflate(R.layout.item_smart_reply, activity.binding.smartReplies, false)

        val indicator = smartReplyView.findViewById<View>(R.id.nudge)
        // Suggestions that are seed terms get no dismiss indicator; any other suggestion can be
        // removed one by one.
        val terms = activity.app.suggestionManager.seedTerms
        if (terms.contains(item)) {
          indicator.visibility = View.GONE
        } else {
          indicator.visibility = View.VISIBLE
          indicator.tag = item
          // The indicator dismisses its suggestion; the last one gone hides the area.
          indicator.setOnClickListener {
            activity.binding.smartReplies.removeView(smartReplyView)
            if (activity.binding.smartReplies.childCount == 0) {
              activity.binding.smartRepliesContent.visibility = View.GONE
            }
          }
        }

        val replyTextView = smartReplyView.findViewById<TextView>(R.id.message)
        // Skip suggestions made only of invisible control characters
        if (item.replace(Regex("\\p{C}"), "").isEmpty()) continue

        // Only items that passed the control-character check are added; for a skipped item the
        // view is inflated but never attached.
        replyTextView.text = item
        activity.binding.smartReplies.addView(smartReplyView)
        // Each suggestion gets its own touch listener bound to its text view.
        replyTextView.setOnTouchListener(SmartReplyTouchListener(activity, replyTextView))
      }
    }
  }
}
