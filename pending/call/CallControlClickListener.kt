package call

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.garvarex.R
import app.garvarex.callbacks.CancelClickListener
import app.garvarex.client.DialogConfirmListener
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.MediaCompletionListener
import app.garvarex.util.logEvent
import app.garvarex.util.vibrate

/**
 * Any action value outside 0..10, including negatives, falls to the auto-reply toggle.
 */
class CallControlClickListener(val activity: CallActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> { // toggle dialpad, sliding it out or in
                logEvent(activity, "call_dialpad", null)
                vibrate(activity, 100L)
                if (activity.getBinding().dialpad.visibility == View.VISIBLE) {
                    val dialpad = activity.getBinding().dialpad
                    val animSet = AnimatorSet()
                    // Moving the dialpad by parent height minus its top takes it just past the
                    // parent's bottom edge, e.g. 1200 - 700 = 500 px.
                    val distance = ((dialpad.parent as ViewGroup).height - dialpad.top).toFloat()
                    animSet.playTogether(ObjectAnimator.ofFloat(dialpad, "alpha", 1f, 0f),
                        ObjectAnimator.ofFloat(dialpad, "translationY", 0f, distance))
                    // Only the hiding animation gets this listener; showing needs none because
                    // visibility is set before it starts.
                    animSet.addListener(DialpadAnimatorListener(activity))
                    animSet.duration = 100L
                    // Animations run through the compose state rather than by starting animSet
                    // directly.
                    activity.getComposeState().setAnimatorSet(animSet)
                    activity.getComposeState().animate()
                } else {
                    // Must be visible before the slide-in starts, or the fade and slide play on a
                    // hidden view.
                    activity.getBinding().dialpad.visibility = View.VISIBLE
                    val dialpad = activity.getBinding().dialpad
                    val animSet = AnimatorSet()
                    val distance = ((dialpad.parent as ViewGroup).height - dialpad.top).toFloat()
                    animSet.playTogether(ObjectAnimator.ofFloat(dialpad, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(dialpad, "translationY", distance, 0f))
                    animSet.duration = 100L
                    activity.getComposeState().setAnimatorSet(animSet)
                    activity.getComposeState().animate()
                }
            }

            1 -> { // toggle mute
                vibrate(activity, 100L)
                // With no active call nothing changes and the mute icon is not refreshed.
                activity.getApp().getPushService().activeCall?.let { call ->
                    if (!activity.getApp().getPushService().session.isMuteLocked()) {
                        call.mute(!call.isMuted)
                        // Read after mute(), so the toast reflects the new state.
                        if (call.isMuted) {
                            logEvent(activity, "call_mute_on", null)
                            Toast.makeText(activity, R.string.mic_disabled_msg, Toast.LENGTH_SHORT).show()
                        } else {
                            logEvent(activity, "call_mute_off", null)
                            Toast.makeText(activity, R.string.mic_enabled_msg, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // While mute is locked the call is not toggled; the event is emitted
                        // instead, and the icon is still refreshed below.
                        activity.getController().events.muteLocked.emit(true)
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
                vibrate(activity, 100L)
                // Pressing this route again when it already matches audioSwitch.e passes null
                // instead; without a match nothing is passed, but the buttons are still refreshed.
                val btDevice = activity.audioSwitch.n.firstOrNull { it is f1.a_2 }
                btDevice?.let {
                    if (activity.audioSwitch.e == it) {
                        activity.audioSwitch.f(null)
                    } else {
                        activity.audioSwitch.f(it)
                    }
                }
                activity.updateAudioRouteButtons()
            }

            5 -> { // select headphones
                vibrate(activity, 100L)
                val hpDevice = activity.audioSwitch.n.firstOrNull { it is f1.d }
                hpDevice?.let {
                    if (activity.audioSwitch.e == it) {
                        activity.audioSwitch.f(null)
                    } else {
                        activity.audioSwitch.f(it)
                    }
                }
                activity.updateAudioRouteButtons()
            }

            6 -> { // send DTMF tone
                // The button's tag holds the digits to send; an empty tag sends nothing and skips
                // the animation.
                val tagText = v?.tag.toString()
                if (tagText.isNotEmpty()) {
                    activity.getController().sendDigits(tagText)
                    val animSet = AnimatorSet()
                    // Keyframes overshoot in opposite directions on each axis and settle back at
                    // 1, giving a squash-and-bounce.
                    animSet.playTogether(ObjectAnimator.ofFloat(v!!, "scaleX", 1f, 1.25f, 0.75f, 1.15f, 1f),
                        ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.75f, 1.25f, 0.85f, 1f))
                    activity.getComposeState().setAnimatorSet(animSet)
                    activity.getComposeState().animate()
                }
            }

            7 -> { // select earpiece
                vibrate(activity, 100L)
                val epDevice = activity.audioSwitch.n.firstOrNull { it is f1.c }
                epDevice?.let {
                    if (activity.audioSwitch.e == it) {
                        activity.audioSwitch.f(null)
                    } else {
                        activity.audioSwitch.f(it)
                    }
                }
                activity.updateAudioRouteButtons()
            }

            8 -> { // select speaker
                vibrate(activity, 100L)
                val spkDevice = activity.audioSwitch.n.firstOrNull { it is f1.b_2 }
                spkDevice?.let {
                    if (activity.audioSwitch.e == it) {
                        activity.audioSwitch.f(null)
                    } else {
                        activity.audioSwitch.f(it)
                    }
                }
                activity.updateAudioRouteButtons()
            }

            9 -> { // hang up call
                logEvent(activity.getApp(), "call_hangup", null)
                // The hangup sound starts before the call is hung up.
                MediaPlayer.create(activity.getApp(), R.raw.hangup).apply {
                    setOnCompletionListener(MediaCompletionListener())
                    start()
                }
                vibrate(activity.getApp(), 100L)
                activity.getController().hangUpCall()
            }

            10 -> { // delete call
                vibrate(activity, 100L)
                logEvent(activity.getApp(), "call_delete", null)
                // Without a "sid" extra no dialog is shown; only the vibration and log happen.
                activity.intent.getStringExtra("sid")?.let { callSid ->
                    logEvent(activity.getApp(), "call_delete", null)
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.call_delete_title)
                    builder.setMessage(R.string.call_delete_message)
                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                    builder.setPositiveButton(android.R.string.ok, DialogConfirmListener(activity, callSid, 2))
                    builder.setNegativeButton(android.R.string.cancel, CancelClickListener(1))
                    val dialog = builder.create()
                    // Not cancelable, so back or an outside tap cannot dismiss it; the user must
                    // pick OK or Cancel.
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
