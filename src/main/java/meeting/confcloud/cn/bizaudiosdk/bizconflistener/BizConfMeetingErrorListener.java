package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

/** Told of a meeting error, when the app shows its own error message. */
public interface BizConfMeetingErrorListener {
    void onMeetingErrorMsg(int errorCode);
}
