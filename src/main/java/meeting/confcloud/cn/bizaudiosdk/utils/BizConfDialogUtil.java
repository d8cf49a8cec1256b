/*
 * Both methods build an Android AlertDialog and show it at once, so they need a Context that can
 * host a dialog, such as an Activity. Neither returns anything, so a choice reaches the caller
 * only through the listener.
 */
package meeting.confcloud.cn.bizaudiosdk.utils;

import android.app.AlertDialog;
import android.content.Context;

import meeting.confcloud.cn.bizaudiosdk.R;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.ClicckSystemDialogListener;

/** The SDK's system dialogs: a notice, and a two-button question. */
public class BizConfDialogUtil {

    public static void showSystemAlertDialog(Context context, String title, String msg) {
        // The button's label comes from the SDK's R.string.sure, and it has no handler, so tapping
        // it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.sure, null)
                .show();
    }

    public static void selectStatusDialog(Context context, String title, String msg, String sureText, String cancelText, ClicckSystemDialogListener listener) {
        // Back and outside taps can't close this dialog, so the user must pick a button, and
        // exactly one of clickSure or clickCancel runs. A null listener throws only when a button
        // is tapped.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(sureText, (dialog, which) -> listener.clickSure())
                .setNegativeButton(cancelText, (dialog, which) -> listener.clickCancel())
                .show();
    }
}
