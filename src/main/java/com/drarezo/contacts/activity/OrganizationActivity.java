/*
 * Hosts one OrganizationFragment in normal mode, pointed at the department passed in the intent.
 * Back is offered to the fragment first, and the activity closes only when the fragment declines
 * it.
 */
package com.drarezo.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarezo.contacts.fragment.OrganizationFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

/**
 * The organisation on a screen of its own, opened at a department (deptId; none: at the
 * signed-in user's). Back goes up the department path before it leaves.
 */
public class OrganizationActivity extends McBaseActivity {
    private static final String EXTRA_DEPT_ID = "deptId";

    private OrganizationFragment fragment;

    public static void start(Context context, String deptId) {
        Intent intent = new Intent(context, OrganizationActivity.class);
        intent.putExtra(EXTRA_DEPT_ID, deptId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_contacts_activity_organization);
        // After a recreation the fragment manager has already restored the fragment, so looking it
        // up first keeps a second one from being added.
        fragment = (OrganizationFragment) getSupportFragmentManager().findFragmentById(R.id.org_container);
        if (fragment == null) {
            // A missing extra passes a null deptId.
            fragment = OrganizationFragment.newInstance(OrganizationFragment.MODE_NORMAL)
                    .deptId(getIntent().getStringExtra(EXTRA_DEPT_ID));
            getSupportFragmentManager().beginTransaction().add(R.id.org_container, fragment).commit();
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_contacts_organization;
    }

    @Override
    public void onBackPressed() {
        // When goBack returns true the press is consumed; only false lets the activity's default
        // back run.
        if (!fragment.goBack()) {
            super.onBackPressed();
        }
    }
}
