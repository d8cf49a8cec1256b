/*
 * One lazily created Dialog is reused for every tip. Each showTips call cancels any pending
 * auto-hide, rewrites the progress, icon and text in place, and shows the dialog if it is not
 * already showing. For every type except loading, it then schedules hide on a main-thread handler.
 * hide cancels that timer as well, so a later tip is never closed by an earlier tip's timer.
 */
package com.drarezo.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.base.TipsDialogDelegate;
import com.branoro.wrap.R;

/**
 * The app's tips dialog: a spinner with an optional text while loading, or a coloured icon with
 * the text for a result, which closes itself after the duration (1.5 s by default).
 */
public class McTipsDialogDelegate implements TipsDialogDelegate {
    private static final long DEFAULT_DURATION = 1500L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = this::hide;
    private Dialog dialog;

    public McTipsDialogDelegate(Activity activity) {
        this.activity = activity;
    }

    public Dialog getDialog() {
        if (dialog == null) {
            // Built on first use with the activity as its context; later calls return the same
            // dialog.
            dialog = new Dialog(activity, R.style.McTipsDialog);
            dialog.setContentView(R.layout.mc_ui_dialog_tips);
        }
        return dialog;
    }

    @Override
    public void showTips(int type, CharSequence msg, boolean cancelable, long duration) {
        // Does nothing once the activity is finishing, leaving any dialog already shown as it is.
        if (activity.isFinishing()) {
            return;
        }
        // Without this, a loading tip shown right after a result would be closed by the result's
        // timer.
        handler.removeCallbacks(autoHide);
        Dialog d = getDialog();
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(false);
        d.findViewById(R.id.mc_tips_progress).setVisibility(type == TYPE_LOADING ? View.VISIBLE : View.GONE);
        ImageView icon = d.findViewById(R.id.mc_tips_icon);
        icon.setVisibility(type == TYPE_LOADING ? View.GONE : View.VISIBLE);
        if (type == TYPE_SUCCESS) {
            icon.setImageResource(R.drawable.mc_ic_tips_success);
        } else if (type == TYPE_FAILED) {
            icon.setImageResource(R.drawable.mc_ic_tips_failed);
        } else {
            icon.setImageResource(R.drawable.mc_ic_tips_info);
        }
        ((TextView) d.findViewById(R.id.dialog_tip)).setText(msg);
        if (!d.isShowing()) {
            d.show();
        }
        if (type != TYPE_LOADING) {
            // A zero or negative duration falls back to 1500 ms; for example, 3000 closes the tip
            // after 3 s.
            handler.postDelayed(autoHide, duration > 0 ? duration : DEFAULT_DURATION);
        }
    }

    @Override
    public void hide() {
        // Cancelled here too, so a timer does not fire after a manual hide.
        handler.removeCallbacks(autoHide);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignore) {
                // the window is already gone with its activity
            }
        }
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
