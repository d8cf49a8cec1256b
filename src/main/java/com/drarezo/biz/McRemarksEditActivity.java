/*
 * Shows a friend's remark for editing and returns the edited text to the activity that started it.
 * start() packs the current memo and the user into the intent. onCreate reads them back and fills
 * the name and the edit box. Save puts the trimmed text in the result and closes the screen.
 */
package com.drarezo.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.model.OrganizationUser;

/**
 * Edits the remark (memo) the signed-in user keeps about a friend. Started for result with
 * request code 201 and the current memo; saving returns RESULT_OK with the new memo under
 * "result", which the card shows (CustomAspect.onRemarkResult).
 */
public class McRemarksEditActivity extends McBaseActivity {
    /**
     * The caller matches this code in its onActivityResult to recognise the returned memo.
     */
    public static final int REQUEST_CODE = 201;
    public static final String EXTRA_MEMO = "memo";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_RESULT = "result";

    public static void start(Activity activity, String memo, OrganizationUser user) {
        Intent intent = new Intent(activity, McRemarksEditActivity.class);
        intent.putExtra(EXTRA_MEMO, memo);
        intent.putExtra(EXTRA_USER, user);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_activity_remarks_edit);
        // The user is optional: without it the name view keeps whatever the layout gives it.
        OrganizationUser user = (OrganizationUser) getIntent().getSerializableExtra(EXTRA_USER);
        if (user != null) {
            ((TextView) findViewById(R.id.remarks_user_name)).setText(user.getName());
        }
        EditText memo = findViewById(R.id.remarks_edit);
        memo.setText(getIntent().getStringExtra(EXTRA_MEMO));
        // The cursor goes after the existing text, so typing appends to the memo.
        memo.setSelection(memo.getText().length());
        findViewById(R.id.remarks_save).setOnClickListener(v -> {
            // Trimming turns a blank memo into an empty string. Leaving by Back never calls
            // setResult, so the caller gets RESULT_CANCELED and no memo.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, memo.getText().toString().trim()));
            finish();
        });
    }

    @Override
    public int getActionBarTitle() {
        return R.string.res_vcard_remarks;
    }
}
