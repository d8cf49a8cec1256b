package com.drarezo.start.activity;

import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

/**
 * The choice of login (SplashFragment opens it when face unlock is enabled): this build logs in
 * with the password only.
 */
public class LoginSelectActivity extends McBaseActivity {

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        findViewById(R.id.login_select_password).setOnClickListener(v -> {
            LoginActivity.intent(this).start();
            finish();
        });
    }
}
