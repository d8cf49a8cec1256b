package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import meeting.confcloud.cn.bizaudiosdk.menum.BizConfDirectShareStatus;

import us.zoom.sdk.IDirectShareViaMeetingIDOrPairingCodeHandler;

/** Told of the states of a direct share, with the meeting id or pairing code it was started with. */
public interface BizConfIDirectShareServiceHelperEvent {
    void onDirectShareStatusUpdate(BizConfDirectShareStatus status, IDirectShareViaMeetingIDOrPairingCodeHandler handler, String meetingIDOrPairingCode);
}
