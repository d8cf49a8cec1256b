/*
 * A dialog with a title, a message and two buttons, neither of which reports back to the caller:
 * both only close it.
 */
package com.branoro.luckymoney.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.luckymoney.R;

/**
 * A red-packet message: title, text, an OK button and a cancel button (hidden when its text is
 * set to null). Both close it.
 */
public class LMMessageDialog extends Dialog {
    private final String title;
    private final String message;
    private String cancelBtnText;

    public LMMessageDialog(Activity activity, String title, String message) {
        super(activity);
        this.title = title;
        this.message = message;
        // The cancel button shows the platform's cancel text unless setCancelBtnText replaces it.
        this.cancelBtnText = activity.getString(android.R.string.cancel);
    }

    /**
     * The text is read once in onCreate, so this must be called before the dialog is first shown.
     */
    public void setCancelBtnText(String text) {
        cancelBtnText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_dialog_message);
        ((TextView) findViewById(R.id.lm_dialog_title_tv)).setText(title);
        ((TextView) findViewById(R.id.lm_dialog_message_tv)).setText(message);
        TextView cancel = findViewById(R.id.lm_dialog_cancel_btn);
        // Null removes the button from the layout instead of leaving it blank, leaving OK as the
        // only button.
        if (cancelBtnText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelBtnText);
            cancel.setOnClickListener(v -> dismiss());
        }
        findViewById(R.id.lm_dialog_ok_btn).setOnClickListener(v -> dismiss());
    }
}
