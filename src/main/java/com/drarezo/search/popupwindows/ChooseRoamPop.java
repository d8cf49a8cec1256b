/*
 * A popup with local, roaming and cancel entries that forwards taps to OnPopItemClick: local as
 * type 0, roaming as type 1, and cancel as onCancelClick. It never dismisses itself, and taps do
 * nothing until a listener is set.
 */
package com.drarezo.search.popupwindows;

import android.content.Context;
import android.view.View;

import com.branoro.connect.R;

import razerdp.basepopup.BasePopupWindow;

public class ChooseRoamPop extends BasePopupWindow {
    public OnPopItemClick onPopItemClick;

    public ChooseRoamPop(Context context) {
        super(context);
        setContentView(R.layout.p_search_pop_roam);

        findViewById(R.id.tv_local).setOnClickListener(view -> {
            if (onPopItemClick != null)
                onPopItemClick.onItemClick(0);
        });
        findViewById(R.id.tv_roam).setOnClickListener(view -> {
            if (onPopItemClick != null)
                onPopItemClick.onItemClick(1);
        });
        // The cancel view's id comes from a different R class than the layout.
        findViewById(com.branoro.wrap.R.id.tv_cancel).setOnClickListener(view -> {
            if (onPopItemClick != null)
                onPopItemClick.onCancelClick();
        });
    }

    public void setOnPopItemClick(OnPopItemClick onPopItemClick) {
        this.onPopItemClick = onPopItemClick;
    }

    public interface OnPopItemClick {
        void onItemClick(int type);

        void onCancelClick();
    }
}
