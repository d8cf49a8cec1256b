package meeting.confcloud.cn.bizaudiosdk.activity.kotlin;

/** The meeting screen's concurrency entry was tapped. */
public interface ClickButtonListener {
    void clickInMeetingButton();
}
