package com.drarezo.base;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * Base of the app's fragments: Rx streams bound to the fragment's lifecycle and a tips dialog
 * for loading and result messages.
 */
public class BaseFragment extends Fragment {
    private final LifecycleProvider<Lifecycle.Event> lifecycleProvider = new LifecycleEvents(this);
    private TipsDialogDelegate dialogDelegate;

    @Override
    public void onDestroy() {
        hideTipsDialog();
        super.onDestroy();
    }

    @NonNull
    @CheckResult
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return lifecycleProvider.bindToLifecycle();
    }

    /** Makes the delegate that shows this fragment's tips; asked once, on the first tip. */
    public TipsDialogDelegate getTipsDialogDelegate() {
        return new McTipsDialogDelegate(requireActivity());
    }

    private TipsDialogDelegate dialogDelegate() {
        if (dialogDelegate == null) {
            dialogDelegate = getTipsDialogDelegate();
        }
        return dialogDelegate;
    }

    public void showLoading() {
        showLoading(null, true);
    }

    public void showLoading(String msg, boolean cancelable) {
        if (isAdded()) {
            dialogDelegate().showTips(TipsDialogDelegate.TYPE_LOADING, msg, cancelable, 0);
        }
    }

    public void showTips(int type, String msg) {
        if (isAdded()) {
            dialogDelegate().showTips(type, msg, true, 0);
        }
    }

    public void hideTipsDialog() {
        if (dialogDelegate != null) {
            dialogDelegate.hide();
        }
    }

    public Context getAppContext() {
        return requireContext().getApplicationContext();
    }

    /** Runs the action on the main thread, while the fragment is attached to its activity. */
    public void runOnUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
