package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

/** Told why the meeting ended, when the app shows its own end message. */
public interface BizConfMeetingEndReasonListener {
    void onMeetingEndReasonMsg(Long endReasonCode);
}
