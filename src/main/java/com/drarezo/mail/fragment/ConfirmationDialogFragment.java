/*
 * Builds an AlertDialog from texts kept in the arguments, and reports to the listener set with
 * setListener which button was pressed, or that the dialog was cancelled. The dialog id is passed
 * back so that one listener can tell several dialogs apart. The listener is held only in a field,
 * not in the arguments.
 */
package com.drarezo.mail.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A confirmation dialog (title, message, confirm and cancel buttons) that tells its listener which
 * way it was closed, with the dialog id it was made with.
 */
public class ConfirmationDialogFragment extends DialogFragment {
    private static final String ARG_ID = "dialog_id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM = "confirm";
    private static final String ARG_CANCEL = "cancel";

    public interface Listener {
        void doPositiveClick(int dialogId);

        void doNegativeClick(int dialogId);

        void dialogCancelled(int dialogId);
    }

    /**
     * Null until setListener is called. Each callback checks it, and drops the event when it is
     * null.
     */
    private Listener listener;

    public static ConfirmationDialogFragment newInstance(int dialogId, String title, String message, String confirm, String cancel) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM, confirm);
        args.putString(ARG_CANCEL, cancel);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The id is read from the arguments at each call, so it stays with the fragment along with the
     * texts.
     */
    private int dialogId() {
        return requireArguments().getInt(ARG_ID);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // A text missing from the bundle comes back as null.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_CONFIRM), (dialog, which) -> {
                    if (listener != null) {
                        listener.doPositiveClick(dialogId());
                    }
                })
                .setNegativeButton(args.getString(ARG_CANCEL), (dialog, which) -> {
                    if (listener != null) {
                        listener.doNegativeClick(dialogId());
                    }
                })
                .create();
    }

    /**
     * Back or a touch outside cancels the dialog. The buttons close it without coming here, so
     * each way of closing reaches one listener method.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.dialogCancelled(dialogId());
        }
    }
}
