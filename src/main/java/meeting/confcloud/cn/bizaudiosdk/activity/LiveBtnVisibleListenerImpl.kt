/*
 * Implements the live-button visibility callback by showing or removing the start-live TextView;
 * with a null view each call only logs.
 */
package meeting.confcloud.cn.bizaudiosdk.activity

import android.util.Log
import android.view.View
import android.widget.TextView

import meeting.confcloud.cn.bizaudiosdk.bizconflistener.kot.liveBtnVisibleListener

/** 控制开始直播按钮的显示与隐藏 */
class LiveBtnVisibleListenerImpl(private val buttonStartLiveStream: TextView?) : liveBtnVisibleListener {
    override fun isShowLiveBtn(ishow: Boolean) {
        Log.d("liveBtnVisibleListener", "ishow=" + ishow)
        if (ishow) {
            buttonStartLiveStream?.visibility = View.VISIBLE
        } else {
            // GONE also frees the button's layout space, unlike INVISIBLE.
            buttonStartLiveStream?.visibility = View.GONE
        }
    }

}
