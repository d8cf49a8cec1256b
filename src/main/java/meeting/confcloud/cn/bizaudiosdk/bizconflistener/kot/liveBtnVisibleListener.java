package meeting.confcloud.cn.bizaudiosdk.bizconflistener.kot;

/** Shows or hides the meeting screen's start-live entry. */
public interface liveBtnVisibleListener {
    void isShowLiveBtn(boolean isShow);
}
