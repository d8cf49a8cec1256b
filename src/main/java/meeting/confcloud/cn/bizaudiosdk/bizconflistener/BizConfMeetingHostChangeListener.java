package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

/** Told that the meeting's host changed, after the meeting screen has updated its buttons. */
public interface BizConfMeetingHostChangeListener {
    void onMeetingHostChangedBizConf(long userId);
}
