/*
 * Forwards each view click, with the stored QuickPopup, to an abstract handler that several views
 * can share.
 */
package popup.click;

import android.view.View;

import razerdp.widget.QuickPopup;

/**
 * 设置监听-多个控件一个监听的抽象实现类
 */

public abstract class QuickPopupClickListener implements View.OnClickListener {

    /**
     * Passed unchanged to onPopupClick, so it is null until a caller assigns it.
     */
    public QuickPopup popup;

    @Override
    @Deprecated
    public void onClick(View v) {
        onPopupClick(popup, v);
    }

    public abstract void onPopupClick(QuickPopup popup, View view);
}
