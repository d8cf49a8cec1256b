/*
 * A dialog that shows one cover's name and picture. Its use button closes the dialog and then runs
 * the caller's listener, and its cancel button only closes it.
 */
package com.branoro.luckymoney.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.LMCoverInfo;

/**
 * Shows one cover large, with a button that takes it (the listener) and one that goes back.
 */
public class LMCoverSelectedDialog extends Dialog {
    private final LMCoverInfo cover;
    private final View.OnClickListener onConfirm;

    public LMCoverSelectedDialog(@NonNull Context context, LMCoverInfo cover, View.OnClickListener onConfirm) {
        super(context);
        this.cover = cover;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_dialog_cover_selected);
        ((TextView) findViewById(R.id.lm_cover_name_tv)).setText(cover.getName());
        // The red colour shows until the picture loads, and the load is tied to the dialog's
        // context.
        Glide.with(getContext()).load(cover.getUrl()).placeholder(R.color.lm_redee)
                .into((ImageView) findViewById(R.id.lm_cover_iv));
        findViewById(R.id.lm_cover_use_btn).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener acts with the
            // dialog already closed and receives the use button as its view.
            dismiss();
            onConfirm.onClick(v);
        });
        findViewById(R.id.lm_cover_cancel_btn).setOnClickListener(v -> dismiss());
    }
}
