package com.drarezo.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.SettingBean;
import com.branoro.connect.R;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.type.MainFromType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.main.MainHelper;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen lock. Mode 1 sets the lock code (typed twice), and unless the lock is forced it can be
 * skipped; mode 2 sets a new code from the settings and goes back there; any other mode asks for
 * the code. Unlocking goes on to the main screen, or back to login after a logout. It shows the
 * kicked dialog that MainHelper sends it ("kicked" extra).
 */
public class LockActivity extends McBaseActivity {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_FORCE = "force";
    public static final String EXTRA_KICKED = "kicked";
    public static final int MODE_SET = 1;
    public static final int MODE_CHANGE = 2;

    private String firstCode;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        int mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        boolean setting = mode == MODE_SET || mode == MODE_CHANGE;
        TextView message = findViewById(R.id.lock_message);
        EditText code = findViewById(R.id.lock_code);
        message.setText(setting ? R.string.p_start_lock_set : R.string.p_start_lock_enter);
        View skip = findViewById(R.id.lock_skip);
        skip.setVisibility(setting && !getIntent().getBooleanExtra(EXTRA_FORCE, false) ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(v -> {
            SettingBean.getInstance().setSkipLockPattern(true);
            unlock(false);
        });
        findViewById(R.id.lock_confirm).setOnClickListener(v -> {
            String typed = code.getText().toString();
            code.setText("");
            if (typed.length() < 4) {
                ToastUtils.showShort(this, R.string.p_start_lock_too_short);
            } else if (!setting) {
                if (SettingBean.getInstance().checkLockPattern(typed)) {
                    unlock(false);
                } else {
                    ToastUtils.showShort(this, R.string.p_start_lock_wrong);
                }
            } else if (firstCode == null) {
                firstCode = typed;
                message.setText(R.string.p_start_lock_again);
            } else if (TextUtils.equals(firstCode, typed)) {
                SettingBean.getInstance().setLockPattern(typed);
                if (mode == MODE_CHANGE) {
                    EventBus.getDefault().postSticky(new MdEvent.GestureTrainEvent());
                    finish();
                } else {
                    unlock(false);
                }
            } else {
                firstCode = null;
                message.setText(R.string.p_start_lock_set);
                ToastUtils.showShort(this, R.string.p_start_lock_mismatch);
            }
        });
        StatusCode kicked = (StatusCode) getIntent().getSerializableExtra(EXTRA_KICKED);
        if (kicked != null) {
            MainHelper.showKickedDialog(this, kicked);
        }
    }

    /**
     * Leaves the lock: to the login screen after a logout, else to the main screen.
     */
    public void unlock(boolean toLogin) {
        if (toLogin) {
            LoginActivity.intent(this).start();
        } else {
            MainActivity.intent(this).from(MainFromType.LOGIN).start();
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        finish();
    }

    /**
     * Collects the launch extras on one Intent that targets this activity; start launches it
     * through the stored context.
     */
    public static class IntentBuilder {
        public final Context context;
        public final Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, LockActivity.class);
        }

        public IntentBuilder mode(int mode) {
            intent.putExtra(EXTRA_MODE, mode);
            return this;
        }

        public IntentBuilder force(boolean force) {
            intent.putExtra(EXTRA_FORCE, force);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }
    }
}
