package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

/** Told of users joining and leaving the meeting. */
public interface BizInMeetingServiceListener {
    void getMeetingUserJoin(long userId);

    void getMeetingUserLeave(long userId);
}
