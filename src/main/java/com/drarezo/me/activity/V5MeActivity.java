package com.drarezo.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * "My information": the user's name and state (signature). Started with the current state
 * ("state"); saving the state on the MUC server returns RESULT_OK with the new one ("state").
 */
public class V5MeActivity extends BaseActivity<BaseApplication> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_me_activity_info);
        if (MucSdk.canLogin()) {
            ((TextView) findViewById(R.id.me_info_name)).setText(MucSdk.curUserInfo().getName());
        }
        EditText state = findViewById(R.id.me_info_state);
        state.setText(getIntent().getCharSequenceExtra("state"));
        findViewById(R.id.me_info_save).setOnClickListener(v -> save(state.getText().toString().trim()));
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_me_my_info;
    }

    @SuppressLint("CheckResult")
    private void save(String state) {
        showLoading();
        MucSdk.getInstance().updateSignature(state)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideTipsDialog)
                .subscribe(saved -> {
                    if (saved) {
                        setResult(RESULT_OK, new Intent().putExtra("state", state));
                        finish();
                    } else {
                        ToastUtils.showShort(this, R.string.p_me_state_save_failed);
                    }
                }, throwable -> {
                    MLog.e(throwable);
                    ToastUtils.showShort(this, R.string.p_me_state_save_failed);
                });
    }
}
