package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import us.zoom.sdk.InMeetingChatMessage;

/** Told of the meeting's chat messages and of leaving it. */
public interface BizConfInMeetingServiceListener {
    void onMeetingLeaveComplete(long reason);

    void onChatMessageReceived(InMeetingChatMessage message);
}
