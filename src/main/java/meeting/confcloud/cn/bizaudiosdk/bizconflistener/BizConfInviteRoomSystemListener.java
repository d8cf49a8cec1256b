package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import us.zoom.sdk.InviteRoomSystemHelper;

/** Told how a call-out to a room system and a pairing go. */
public interface BizConfInviteRoomSystemListener {
    void onCallOutRoomSystemStatusChanged(InviteRoomSystemHelper.CallOutRoomSystemStatus status);

    void onParingRoomSystemResult(InviteRoomSystemHelper.PairingRoomSystemResult result, long meetingNumber);
}
