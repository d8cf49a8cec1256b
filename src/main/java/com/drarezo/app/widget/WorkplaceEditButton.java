package com.drarezo.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

/**
 * The workplace's tag-edit button. WorkplaceFragmentCustom starts the tag editor from inside the
 * button's {@code run} block; compiled against android-all, that call binds to View's own (hidden)
 * startActivityForResult, whose result goes back to the view. The button hands the start to the
 * fragment that holds it, so the editor's result reaches WorkplaceFragmentCustom.onActivityResult
 * as it does when the call binds to the fragment.
 */
public class WorkplaceEditButton extends ImageView {

    public WorkplaceEditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        FragmentManager.findFragment(this).startActivityForResult(intent, requestCode);
    }
}
