package com.drarezo.search;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.drarezo.im.api.model.IMMessage;

/**
 * The paging cursors of the roaming history around one message (RoamDetailActivity): the mid of
 * the oldest message loaded (older pages end before it) and of the newest (newer pages begin after
 * it), and whether the last page in each direction had messages.
 */
public class RoamDetailViewModel extends ViewModel {
    public String filterTopId = "";
    public String filterBottomId = "";
    public boolean canloadUpmore = true;
    public boolean canloadDownmore = true;

    /**
     * The endId of the next older page: the target message itself until a page was loaded.
     */
    public String getTopId(IMMessage target) {
        return TextUtils.isEmpty(filterTopId) ? target.getMid() : filterTopId;
    }

    /**
     * The beginId of the next newer page: the target message itself until a page was loaded.
     */
    public String getBottomId(IMMessage target) {
        return TextUtils.isEmpty(filterBottomId) ? target.getMid() : filterBottomId;
    }
}
