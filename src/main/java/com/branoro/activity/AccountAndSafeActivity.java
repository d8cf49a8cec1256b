/*
 * Builds the account and security settings screen as a vertical list of rows. After the layout is
 * inflated and the container is bound, onCreate adds a row that opens SettingLockActivity and a
 * row that opens the password-change web page, then calls a hook for extra rows. Each row is a
 * SettingOptionView that addOption appends to the container with a top margin.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.widget.SettingOptionView;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.wrap.R;

public class AccountAndSafeActivity extends McBaseActivity {
    @BindView(R.id.container)
    public LinearLayout container;

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.account_and_safe;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_account_safe);
        // Binding must happen before the first addOption call, because addOption uses container,
        // which stays null until bind fills it.
        ButterKnife.bind(this);
        addOption(getString(com.branoro.connect.R.string.setting_lock_all), v -> {
            Intent intent = new Intent(getContext(), SettingLockActivity.class);
            intent.putExtra("lockType", 101);
            // CLEAR_TOP reuses an existing SettingLockActivity in the task and removes the
            // activities above it, so repeated taps do not stack lock screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        addOption(getString(R.string.change_password), v -> WebHelper.intent(getActivity())
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .from(From.MAIN)
                .shareRange(-100)
                .identifier(getString(com.branoro.connect.R.string.modify_password_H5_identifier))
                .start());
        // Called after the two built-in rows, so any rows it adds appear below them.
        addCustomOption();
    }

    /**
     * Empty in this class. It is marked with McAspect and is called once from onCreate, after the
     * fixed rows exist.
     */
    @McAspect
    public void addCustomOption() {
    }

    /**
     * Rows appear in the order of the calls, since each one is appended to the end of container.
     * The view is returned so the caller can change it further.
     */
    public View addOption(String text, View.OnClickListener listener) {
        SettingOptionView optionView = new SettingOptionView(this);
        optionView.setName(text);
        optionView.setOnClickListener(listener);
        optionView.setDrawableRight(com.branoro.connect.R.drawable.mc_ic_right_arrow_new);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = container.getResources().getDimensionPixelSize(R.dimen.mc_px_10);
        container.addView(optionView,layoutParams);
        return optionView;
    }
}
