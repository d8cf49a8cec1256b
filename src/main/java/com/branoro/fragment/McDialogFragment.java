/*
 * newInstance keeps the dialog and the callback in plain fields, not in the arguments Bundle, so
 * they live only as long as this fragment object. onCreateDialog gives the stored dialog to the
 * framework, and onDismiss passes the dismissal on to the callback.
 */
package com.branoro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Hands a ready-made dialog to a FragmentManager, so that it follows the screen's lifecycle; the
 * callback hears when it is dismissed. A fragment the system recreates has lost its dialog and
 * closes itself.
 */
public class McDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = "McDialogFragment";

    private Dialog dialog;
    private DialogFragmentCallback callback;

    public static McDialogFragment newInstance(Dialog dialog) {
        return newInstance(dialog, null);
    }

    public static McDialogFragment newInstance(Dialog dialog, DialogFragmentCallback callback) {
        McDialogFragment fragment = new McDialogFragment();
        fragment.dialog = dialog;
        fragment.callback = callback;
        return fragment;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is set only by newInstance, so null means the fragment was rebuilt from saved
        // state. Turning off showsDialog stops a default empty dialog from being made before the
        // fragment removes itself.
        if (dialog == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return dialog != null ? dialog : super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The callback is null when the one-argument newInstance made the fragment, and in any
        // recreated fragment.
        if (callback != null) {
            callback.dismissed();
        }
    }

    public interface DialogFragmentCallback {
        void dismissed();
    }
}
