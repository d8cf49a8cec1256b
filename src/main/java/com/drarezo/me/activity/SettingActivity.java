package com.drarezo.me.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.core.config.ConfigStore;

import com.branoro.activity.AccountAndSafeActivity;
import com.drarezo.base.BaseActivity;
import com.drarezo.contacts.activity.PersonAssistantSettingActivity;
import com.drarezo.base.BaseApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.drarezo.start.fragment.MultiLanguageFragment;

/**
 * The settings page of the "me" page. Its feedback row opens the feedback page that the server
 * config names ("pc_feedback"); CustomAspect hides that row before afterViews runs. The person
 * assistants row opens the user's person assistants; the account and safety row opens
 * AccountAndSafeActivity.
 */
public class SettingActivity extends BaseActivity<BaseApplication> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_me_activity_setting);
        afterViews();
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_me_setting;
    }

    /** Wires the rows once the layout is in place. */
    public void afterViews() {
        findViewById(R.id.nav_feedback).setOnClickListener(v -> {
            String url = ConfigStore.get().getConfigValue("pc_feedback", "url");
            if (url != null) {
                WebHelper.intent(this).url(url).from(From.WEB).start();
            }
        });
        findViewById(R.id.nav_person_assistant).setOnClickListener(v -> startActivity(new Intent(this, PersonAssistantSettingActivity.class)));
        // the language chat messages are translated into
        findViewById(R.id.nav_translate_language).setOnClickListener(v -> MultiLanguageFragment.Companion.get()
                .setMultiType(MultiLanguageFragment.TRANSLATE)
                .setOnItemClickListener((position, item) -> ConfigBean.getInstance().config("sys_translate_language", item.getType()))
                .show(getSupportFragmentManager()));
        findViewById(R.id.nav_account_safe).setOnClickListener(v -> startActivity(new Intent(this, AccountAndSafeActivity.class)));
    }
}
