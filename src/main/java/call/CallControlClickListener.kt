/*
 * Handles taps on the call screen's controls, using the fixed action code to pick what a tap does.
 * The handlers toggle the dialpad, mute, keyboard, copilot mode and auto-reply, switch the audio
 * route, send DTMF digits, hang up, or ask before deleting the call. Every effect goes through the
 * shared CallActivity: its binding, its controller and current call, its audio switch and its
 * animator starter. Most handlers vibrate for 100 ms first and record an analytics event.
 */
package call

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.garvarex.R
import app.garvarex.client.DialogConfirmListener
import app.garvarex.ui.call.CallActivity
import com.twilio.audioswitch.AudioDevice
import app.garvarex.util.logEvent
import app.garvarex.util.vibrate

/**
 * Each button gets its own instance, and the action code given at construction never changes.
 * Codes 0 to 10 have their own branches, and any other code toggles auto-reply.
 */
class CallControlClickListener(val activity: CallActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> { // toggle dialpad, sliding it out or in
                activity.logEvent("call_dialpad", null)
                activity.vibrate(100L)
                if (activity.binding.dialpad.visibility == View.VISIBLE) {
                    val dialpad = activity.binding.dialpad
                    val animSet = AnimatorSet()
                    // This is how far the dialpad must move down so that its top reaches the
                    // parent's bottom edge. For example, a parent 1000 px tall with the dialpad's
                    // top at 600 px gives a slide of 400 px.
                    val distance = ((dialpad.parent as ViewGroup).height - dialpad.top).toFloat()
                    animSet.playTogether(ObjectAnimator.ofFloat(dialpad, "alpha", 1f, 0f),
                        ObjectAnimator.ofFloat(dialpad, "translationY", 0f, distance))
                    // Only the hide path attaches this listener. The show path needs no end
                    // handling because it makes the dialpad visible before animating.
                    animSet.addListener(DialpadAnimatorListener(activity))
                    animSet.duration = 100L
                    // Animations run through the animator starter rather than by starting animSet
                    // directly.
                    activity.animatorStarter.animatorSet = animSet
                    activity.animatorStarter.animate()
                } else {
                    // The dialpad is made visible before the animation starts so that the fade-in
                    // and slide-up are drawn. The slide runs in reverse, from the computed offset
                    // back to 0.
                    activity.binding.dialpad.visibility = View.VISIBLE
                    val dialpad = activity.binding.dialpad
                    val animSet = AnimatorSet()
                    val distance = ((dialpad.parent as ViewGroup).height - dialpad.top).toFloat()
                    animSet.playTogether(ObjectAnimator.ofFloat(dialpad, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(dialpad, "translationY", distance, 0f))
                    animSet.duration = 100L
                    activity.animatorStarter.animatorSet = animSet
                    activity.animatorStarter.animate()
                }
            }

            1 -> { // toggle mute
                activity.vibrate(100L)
                // With no current call, nothing happens at all, and the icon is not refreshed
                // either.
                activity.controller.currentCall?.let { call ->
                    // Mute is locked while the assistant speaks a sentence into the call.
                    if (!activity.controller.twilioManager.isPlaying()) {
                        // This flips the call's mute state. The toast below then reads isMuted()
                        // again, so it reports the state the call actually ended in.
                        call.mute(!call.isMuted())
                        if (call.isMuted()) {
                            activity.logEvent("call_mute_on", null)
                            Toast.makeText(activity, R.string.mic_disabled_msg, Toast.LENGTH_SHORT).show()
                        } else {
                            activity.logEvent("call_mute_off", null)
                            Toast.makeText(activity, R.string.mic_enabled_msg, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // While mute is locked the call is not toggled; the user is told instead,
                        // and the icon is still refreshed below.
                        Toast.makeText(activity, R.string.mute_locked, Toast.LENGTH_SHORT).show()
                    }
                    activity.updateMuteIcon()
                }
            }

            2 -> { // toggle keyboard
                activity.toggleKeyboard()
            }

            3 -> { // toggle copilot
                activity.setCopilotMode(true)
            }

            4 -> { // select Bluetooth
                activity.vibrate(100L)
                // Pressing this route again when it already is the selected device passes null
                // instead; without a match nothing is passed, but the buttons are still refreshed.
                val btDevice = activity.audioSwitch.availableAudioDevices.firstOrNull { it is AudioDevice.BluetoothHeadset }
                // The selected device is compared with the first Bluetooth headset found in the
                // available list.
                btDevice?.let {
                    if (activity.audioSwitch.selectedAudioDevice == it) {
                        activity.audioSwitch.selectDevice(null)
                    } else {
                        activity.audioSwitch.selectDevice(it)
                    }
                }
                activity.updateAudioRouteButtons()
            }

            5 -> { // select headphones
                activity.vibrate(100L)
                // This uses the same select-or-deselect toggle as the Bluetooth branch, but for
                // the first wired headset.
                val hpDevice = activity.audioSwitch.availableAudioDevices.firstOrNull { it is AudioDevice.WiredHeadset }
                hpDevice?.let {
                    if (activity.audioSwitch.selectedAudioDevice == it) {
                        activity.audioSwitch.selectDevice(null)
                    } else {
                        activity.audioSwitch.selectDevice(it)
                    }
                }
                activity.updateAudioRouteButtons()
            }

            6 -> { // send DTMF tone
                // The tapped key's tag holds the digits to send. An empty tag sends nothing and
                // skips the bounce.
                val tagText = v?.tag.toString()
                if (tagText.isNotEmpty()) {
                    activity.controller.sendDigits(tagText)
                    val animSet = AnimatorSet()
                    // The keyframes run in opposite directions on the two axes, so the key
                    // squashes and stretches. For example, X goes up to 1.25 while Y goes down to
                    // 0.75, and both settle back to 1. No duration is set here, so the child
                    // animators use their own.
                    animSet.playTogether(ObjectAnimator.ofFloat(v!!, "scaleX", 1f, 1.25f, 0.75f, 1.15f, 1f),
                        ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.75f, 1.25f, 0.85f, 1f))
                    activity.animatorStarter.animatorSet = animSet
                    activity.animatorStarter.animate()
                }
            }

            7 -> { // select earpiece
                activity.vibrate(100L)
                // This is the same toggle as the Bluetooth branch, applied to the first earpiece.
                val epDevice = activity.audioSwitch.availableAudioDevices.firstOrNull { it is AudioDevice.Earpiece }
                epDevice?.let {
                    if (activity.audioSwitch.selectedAudioDevice == it) {
                        activity.audioSwitch.selectDevice(null)
                    } else {
                        activity.audioSwitch.selectDevice(it)
                    }
                }
                activity.updateAudioRouteButtons()
            }

            8 -> { // select speaker
                activity.vibrate(100L)
                // This is the same toggle as the Bluetooth branch, applied to the first
                // speakerphone.
                val spkDevice = activity.audioSwitch.availableAudioDevices.firstOrNull { it is AudioDevice.Speakerphone }
                spkDevice?.let {
                    if (activity.audioSwitch.selectedAudioDevice == it) {
                        activity.audioSwitch.selectDevice(null)
                    } else {
                        activity.audioSwitch.selectDevice(it)
                    }
                }
                activity.updateAudioRouteButtons()
            }

            9 -> { // hang up call
                activity.app.logEvent("call_hangup", null)
                // If create() returns null, no sound plays, but the hangup still goes ahead. The
                // player releases itself once playback completes.
                MediaPlayer.create(activity.app, R.raw.hangup)?.apply {
                    setOnCompletionListener { it.release() }
                    start()
                }
                activity.app.vibrate(100L)
                activity.controller.hangUpCall()
            }

            10 -> { // delete call
                activity.vibrate(100L)
                activity.app.logEvent("call_delete", null)
                // Without a "sid" extra in the launch intent, no dialog is shown, though the
                // delete event has already been logged.
                activity.intent.getStringExtra("sid")?.let { callSid ->
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.call_delete_title)
                    builder.setMessage(R.string.call_delete_message)
                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                    builder.setPositiveButton(android.R.string.ok, DialogConfirmListener(activity, callSid, 2))
                    builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    val dialog = builder.create()
                    // Because the dialog is not cancelable, back presses and outside touches leave
                    // it open. Only OK or Cancel can close it.
                    dialog.setCancelable(false)
                    dialog.show()
                }
            }

            else -> { // toggle auto-reply mode
                activity.toggleAutoReply()
            }
        }
    }
}
