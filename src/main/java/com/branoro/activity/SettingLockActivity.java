package com.branoro.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.branoro.bean.SettingBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.connect.R;
import com.drarezo.start.activity.LockActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen lock's settings, started by AccountAndSafeActivity: the lock code on or off (on
 * sets a code on the lock screen), and a new code while it is on.
 */
public class SettingLockActivity extends McBaseActivity {
    private SwitchCompat lockSwitch;
    private View change;

    @Override
    public int getActionBarTitle() {
        return R.string.setting_lock_all;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_lock);
        lockSwitch = findViewById(R.id.setting_lock_switch);
        change = findViewById(R.id.setting_lock_change);
        lockSwitch.setOnClickListener(v -> {
            SettingBean.getInstance().setSkipLockPattern(!lockSwitch.isChecked());
            if (lockSwitch.isChecked()) {
                setCode();
            }
            change.setVisibility(lockSwitch.isChecked() ? View.VISIBLE : View.GONE);
        });
        change.setOnClickListener(v -> setCode());
    }

    @Override
    public void onResume() {
        super.onResume();
        showLockState();
    }

    /** A lock-code training ended: the switch shows whether the lock is on. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 6, sticky = true)
    public void onEvent(MdEvent.GestureTrainEvent event) {
        showLockState();
    }

    private void showLockState() {
        boolean on = SettingBean.getInstance().isLockPatternSet() && !SettingBean.getInstance().isSkipLockPattern();
        lockSwitch.setChecked(on);
        change.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    private void setCode() {
        LockActivity.intent(this).mode(LockActivity.MODE_CHANGE).force(true).start();
    }
}
