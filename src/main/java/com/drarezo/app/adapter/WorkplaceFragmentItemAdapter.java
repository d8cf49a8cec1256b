/*
 * Serves a McViewPager from a list of tags that the adapter owns. The pager asks getCount and
 * getItem, each tag's showType picks its kind of page, and configId goes unchanged to every module
 * page.
 */
package com.drarezo.app.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.drarezo.app.fragment.AppFragmentCustom;
import com.drarezo.app.fragment.WebViewFragment;
import com.drarezo.widget.McViewPager;
import com.branoro.map.sdk.model.UserTagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The workplace's pages, one per tag: a web page for a tag shown by URL (showType 2), else the
 * tag's modules. Its tags are a copy, replaced (and every page made again) by setNewData.
 */
public class WorkplaceFragmentItemAdapter extends FragmentStatePagerAdapter {
    private final McViewPager viewPager;
    private final String configId;
    /**
     * A copy of the caller's list, so a later change to that list only reaches the pager through
     * setNewData.
     */
    private final List<UserTagInfo> tags = new ArrayList<>();

    public WorkplaceFragmentItemAdapter(FragmentManager fm, McViewPager viewPager, List<UserTagInfo> tags, @Nullable String configId) {
        // Only the page on screen reaches RESUMED; the other pages the pager keeps stay STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.viewPager = viewPager;
        this.configId = configId;
        this.tags.addAll(tags);
    }

    public void setNewData(List<UserTagInfo> newTags) {
        tags.clear();
        tags.addAll(newTags);
        notifyDataSetChanged();
        // After the change the pager's current index may point past the new list. For example, on
        // the fourth of 5 tags (index 3), new data with 3 tags gives 3 >= 3, so the pager jumps to
        // the first page without animation.
        if (viewPager.getCurrentItem() >= tags.size()) {
            viewPager.setCurrentItem(0, false);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        UserTagInfo tag = tags.get(position);
        if (tag.getShowType() == 2) {
            return WebViewFragment.newInstance(tag.getShowUrl());
        }
        return AppFragmentCustom.newInstance(configId, tag.getId());
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild all
        // of them, so a tag whose showType or id changed gets the right kind of fragment.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        String name = tags.get(position).getName();
        // A tag without a name has no title; other names lose surrounding spaces.
        return name == null ? null : name.trim();
    }
}
