/*
 * Hosts FVListFragment in a container built in code, passing the intent's extras on unchanged. The
 * toolbar takes its title from "extra_name" and falls back to a fixed string when that extra is
 * empty.
 */
package com.drarezo.session.roaming;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.drarezo.search.fragment.FVListFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

/**
 * The files sent in one chat (extra "sid"), newest first (FVListFragment's files list), titled
 * with the chat's name; a tap opens the file.
 */
public class RoamingFileActivity extends McBaseActivity {

    @Override
    public boolean hasActionbar() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The generated id gives the fragment transaction a target. It also lets the
        // FragmentManager find the container again after the activity is recreated.
        content.setId(View.generateViewId());
        setContentView(content);
        String name = getIntent().getStringExtra("extra_name");
        setToolbarTitle(TextUtils.isEmpty(name) ? getString(R.string.p_search_roaming_files) : name);
        // After recreation the FragmentManager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(content.getId(), FVListFragment.newInstance(FVListFragment.POSITION_FILES, getIntent().getExtras()))
                    .commit();
        }
    }
}
