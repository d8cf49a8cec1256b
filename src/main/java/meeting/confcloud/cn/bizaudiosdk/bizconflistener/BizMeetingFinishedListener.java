package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

/** Told that the meeting is entered, and that it is over. */
public interface BizMeetingFinishedListener {
    void onMeetingFinished();

    void inMeetingStatus();
}
