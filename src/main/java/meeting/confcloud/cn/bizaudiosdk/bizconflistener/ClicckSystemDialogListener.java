package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

/** The two answers of BizConfDialogUtil.selectStatusDialog. */
public interface ClicckSystemDialogListener {
    void clickSure();

    void clickCancel();
}
