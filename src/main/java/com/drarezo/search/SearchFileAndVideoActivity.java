/*
 * Shows one chat's media in a pager of FileVideoPagerAdapter pages tied to a TabLayout. The "name"
 * extra becomes the toolbar title when it is non-empty, and the "type" extra picks the page opened
 * first.
 */
package com.drarezo.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drarezo.search.adapter.FileVideoPagerAdapter;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

/**
 * The images and videos of one chat (RoamSearchGroupActivity's entries), one tab each
 * (FileVideoPagerAdapter), opened on the tab of the given type (0 images, 1 videos).
 */
public class SearchFileAndVideoActivity extends McBaseActivity {

    public static void startSearchFV(Context context, int type, String sid, String name) {
        Intent intent = new Intent(context, SearchFileAndVideoActivity.class)
                .putExtra("type", type)
                .putExtra("sid", sid)
                .putExtra("name", name);
        // A context that is not an Activity has no task to start into, so the intent gets
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean hasActionbar() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the pager and tab_layout views looked up below.
        setContentView(R.layout.p_search_activity_file_video);
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            setToolbarTitle(name);
        }
        ViewPager pager = findViewById(com.branoro.wrap.R.id.pager);
        pager.setAdapter(new FileVideoPagerAdapter(this));
        ((TabLayout) findViewById(com.branoro.wrap.R.id.tab_layout)).setupWithViewPager(pager);
        // The adapter is set before this call so the page exists. A missing "type" gives 0, the
        // images page.
        pager.setCurrentItem(getIntent().getIntExtra("type", 0));
    }
}
