package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

import android.content.Context;

/** Takes over the meeting screen's end button (context: the meeting screen). */
public interface BizConfEndClickListener {
    void onClickBizConfEndButton(Context context, boolean endButtonStatus);
}
