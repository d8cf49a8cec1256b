package com.drarezo.search.adapter;

import android.content.Context;

import com.drarezo.im.api.model.IMMessage;

import java.util.List;

/**
 * The local (SQLite) hits of the global message search: the same rows as the roaming hits.
 */
public class LocalListDataAdapter extends RoamListDataAdapter {

    public LocalListDataAdapter(Context context, List<IMMessage> datas) {
        super(context, datas);
    }

    public interface OnItemClickListener extends RoamListDataAdapter.OnItemClickListener {
    }
}
