package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

/** Told why a meeting can't be entered (201: it has expired, 705: it is too late). */
public interface BizConfMeetingInfoListener {
    void meetingInformation(int status, String msg);
}
