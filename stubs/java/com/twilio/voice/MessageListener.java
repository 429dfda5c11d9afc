// Stand-in for Twilio Voice's MessageListener (the real SDK needs native libraries): receives the
// invites that Voice.handleMessage makes of incoming-call pushes.
package com.twilio.voice;

public interface MessageListener {
    void onCallInvite(CallInvite callInvite);

    void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite, CallException callException);
}
