package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import meeting.confcloud.cn.bizaudiosdk.menum.BizconfMeetingStatus;

/** Told of every change of the meeting status. */
public interface BizConfMeetingServiceListener {
    void onMeetingStatusChanged(BizconfMeetingStatus status, int errorCode, int internalErrorCode);
}
