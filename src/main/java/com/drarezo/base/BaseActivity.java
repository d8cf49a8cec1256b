package com.drarezo.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.drarezo.util.API26Compat;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.ResUtils;
import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.branoro.wrap.R;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;

/**
 * Base of the app's screens: Rx streams bound to the lifecycle, a toolbar (the screen's own, found
 * by getToolbarId(), or one put above the content when hasActionbar() and the content has none),
 * the status bar colour, and a tips dialog for loading and result messages.
 */
public abstract class BaseActivity<A extends BaseApplication> extends AppCompatActivity implements McLifecycleProvider {
    private final LifecycleProvider<Lifecycle.Event> lifecycleProvider = new LifecycleEvents(this);
    private TipsDialogDelegate dialogDelegate;
    private Toolbar toolbar;
    private boolean resumedState;

    @Override
    protected void attachBaseContext(Context newBase) {
        // the language the user chose (LocaleHelper) rather than the device's
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Android 8.0 refuses a fixed orientation on a translucent or floating screen.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && API26Compat.isTranslucentOrFloating(this)) {
            API26Compat.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumedState = true;
    }

    @Override
    protected void onPause() {
        resumedState = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideTipsDialog();
        super.onDestroy();
    }

    // ---- content and toolbar

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(android.R.id.content), false));
    }

    @Override
    public void setContentView(View view) {
        View content = view;
        if (hasActionbar() && view.findViewById(getToolbarId()) == null) {
            ViewGroup frame = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.mc_ui_activity_base, null, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            ((ViewGroup) frame.findViewById(R.id.mc_content)).addView(view,
                    lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            content = frame;
        }
        super.setContentView(content);
        // after the content exists: screens colour their bar from their own views
        initStatusBar();
        initToolbar();
        afterCreateView(view);
    }

    private void initToolbar() {
        toolbar = findViewById(getToolbarId());
        if (toolbar == null) {
            return;
        }
        if (toolbar.findViewById(getToolbarTitleId()) == null) {
            LayoutInflater.from(this).inflate(R.layout.mc_ui_toolbar_content, toolbar, true);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        TextView navigation = getNavigationButton();
        if (navigation != null) {
            navigation.setCompoundDrawablesWithIntrinsicBounds(getNavigationIconRes(), 0, 0, 0);
            navigation.setOnClickListener(v -> onBackPressed());
        }
        if (getActionBarTitle() != 0) {
            setToolbarTitle(getActionBarTitle());
        }
    }

    /** Called with the view given to setContentView, once it is in the window. */
    public void afterCreateView(@Nullable View view) {
    }

    public boolean hasActionbar() {
        return true;
    }

    public int getToolbarId() {
        return R.id.mc_toolbar;
    }

    public int getToolbarTitleId() {
        return R.id.mc_toolbar_title;
    }

    /** String resource of the toolbar title; 0 for none. */
    public int getActionBarTitle() {
        return 0;
    }

    public int getNavigationIconRes() {
        return R.drawable.mc_ic_back;
    }

    @Nullable
    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The back button at the toolbar's start; null without a toolbar. */
    @Nullable
    public TextView getNavigationButton() {
        return toolbar == null ? null : toolbar.findViewById(R.id.mc_toolbar_navigation);
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getText(resId));
    }

    public void setToolbarTitle(CharSequence title) {
        TextView view = toolbar == null ? null : toolbar.findViewById(getToolbarTitleId());
        if (view != null) {
            view.setText(title);
        }
    }

    public void setToolbarSubtitle(CharSequence subtitle) {
        TextView view = toolbar == null ? null : toolbar.findViewById(R.id.mc_toolbar_subtitle);
        if (view != null) {
            view.setText(subtitle);
            view.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    public void disableToolbarElevation() {
        if (toolbar != null) {
            toolbar.setElevation(0);
            if (toolbar.getParent() instanceof View) {
                ((View) toolbar.getParent()).setElevation(0);
            }
        }
    }

    // ---- status bar

    public void initStatusBar() {
        setStatusBarColor(getStatusBarColor());
    }

    public int getStatusBarColor() {
        return ResUtils.getAttrColor(this, R.attr.colorPrimaryDark);
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void setWindowLightStatusBar(boolean light) {
        StatusBarUtil.setLightStatusBar(this, light);
    }

    /** Whether the screen may be closed by a swipe from its edge; screens that must not say false. */
    public boolean isSupportSwipeBack() {
        return true;
    }

    /** Whether a translucent screen must stay translucent (video and call screens say true). */
    public boolean disableConvertActivityFromTranslucent() {
        return false;
    }

    // ---- tips dialog

    /** Makes the delegate that shows this screen's tips; asked once, on the first tip. */
    public TipsDialogDelegate getTipsDialogDelegate() {
        return new McTipsDialogDelegate(this);
    }

    public TipsDialogDelegate getDialogDelegate() {
        if (dialogDelegate == null) {
            dialogDelegate = getTipsDialogDelegate();
        }
        return dialogDelegate;
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        showLoading(null, cancelable);
    }

    public void showLoading(String msg, boolean cancelable) {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            // asked from a background stream (an Rx doOnSubscribe below its subscribeOn)
            runOnUiThread(() -> showLoading(msg, cancelable));
            return;
        }
        if (!isFinishing()) {
            getDialogDelegate().showTips(TipsDialogDelegate.TYPE_LOADING, msg, cancelable, 0);
        }
    }

    public void showTips(int type, String msg) {
        showTips(type, msg, 0);
    }

    public void showTips(int type, String msg, long duration) {
        if (!isFinishing()) {
            getDialogDelegate().showTips(type, msg, true, duration);
        }
    }

    public void hideTipsDialog() {
        if (dialogDelegate != null) {
            dialogDelegate.hide();
        }
    }

    public boolean isShowing() {
        return dialogDelegate != null && dialogDelegate.isShowing();
    }

    // ---- plumbing

    public boolean isResumedState() {
        return resumedState;
    }

    public Context getContext() {
        return this;
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public A getAppContext() {
        return (A) getApplication();
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public Observable<Lifecycle.Event> lifecycle() {
        return lifecycleProvider.lifecycle();
    }

    @NonNull
    @Override
    @CheckResult
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull Lifecycle.Event event) {
        return lifecycleProvider.bindUntilEvent(event);
    }

    @NonNull
    @Override
    @CheckResult
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return lifecycleProvider.bindToLifecycle();
    }
}
