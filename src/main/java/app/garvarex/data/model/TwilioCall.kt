/*
 * Adapts a Twilio Call or pending CallInvite to ActiveCall: the state and mute queries read the
 * held Call and return false when there is none, and any non-null invite counts as ringing.
 */
package app.garvarex.data.model

import app.garvarex.client.ActiveCall
import com.twilio.voice.Call
import com.twilio.voice.CallInvite
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date

class TwilioCall:ActiveCall(){

    var call:Call?=null

    var invite:CallInvite?=null

    var parent:String?=null

    override fun isConnected(): Boolean {

        val call=this.call ?: return false

        return call.state==Call.State.CONNECTED

    }

    override fun isDisconnected(): Boolean {

        val call=this.call ?: return false

        return call.state==Call.State.DISCONNECTED

    }

    /**
     * Prefers parent, then the live call's sid, then the invite's callSid, and returns null only
     * when all three are absent.
     */
    fun getOriginalCallId(): String? {

        return parent ?: call?.sid ?: invite?.callSid

    }

    override fun isMuted(): Boolean {

        val call=this.call ?: return false

        return call.isMuted

    }

    override fun isRinging(): Boolean {

        return invite != null

    }

    override fun mute(mute:Boolean) {

        call?.mute(mute)

    }

}

fun VoypCall.getVoypCallDate(): Date {

    // time must carry a zone offset, as ISO_OFFSET_DATE_TIME requires, or parse throws
    // DateTimeParseException.
    return Date(
        ZonedDateTime.parse(time, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli()
    )

}
