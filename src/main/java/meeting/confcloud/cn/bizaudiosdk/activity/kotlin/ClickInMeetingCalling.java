package meeting.confcloud.cn.bizaudiosdk.activity.kotlin;

/** The meeting screen's call-contacts entry was tapped. */
public interface ClickInMeetingCalling {
    void clickInMeetingCallingButton();
}
