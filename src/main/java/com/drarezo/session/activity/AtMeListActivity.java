/*
 * Lists the messages that mention the user in a plain vertical list filled by MessageRowAdapter.
 * The list view is built in code, then the activity observes AtMeListModel's LiveData and only
 * after that asks the model to refresh, so each successful load replaces the rows.
 */
package com.drarezo.session.activity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.session.adapter.MessageRowAdapter;
import com.drarezo.session.model.AtMeListModel;
import com.drarezo.session.model.ModelReturnInfo;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

/**
 * The messages that mention the user (AtMeListModel), opened from the session list's header.
 */
public class AtMeListActivity extends McBaseActivity {
    public MessageRowAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageRowAdapter();
        list.setAdapter(adapter);
        setContentView(list);
        // ViewModelProvider scoped to this activity keeps one AtMeListModel across configuration
        // changes, though refreshData still runs on every onCreate.
        AtMeListModel model = new ViewModelProvider(this).get(AtMeListModel.class);
        model.getLiveData().observe(this, info -> {
            // Results of any other type, or a success with null data, leave the rows as they were.
            if (info.getType() == ModelReturnInfo.LOAD_DATA_SUCCESS && info.getData() != null) {
                adapter.setData(info.getData());
            }
        });
        model.refreshData();
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_at_me;
    }
}
