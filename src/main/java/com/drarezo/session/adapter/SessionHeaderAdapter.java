package com.drarezo.session.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.base.McLifecycleProvider;
import com.drarezo.session.widget.HomeEntranceView;
import com.branoro.connect.R;

/**
 * The header row above the sessions (SessionAdapter draws it through this class): a container for
 * the header view, which a screen can hide.
 */
public class SessionHeaderAdapter {
    private boolean visible = true;
    private View headerView;

    public void setVisible(boolean visible) {
        this.visible = visible;
        apply();
    }

    public boolean isVisible() {
        return visible;
    }

    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_list_header, parent, false);
        if (parent.getContext() instanceof McLifecycleProvider) {
            // the entrances (PC online, @me, later, service accounts, starred) follow the screen
            ((HomeEntranceView) ((ViewGroup) headerView).getChildAt(0)).setData((McLifecycleProvider) parent.getContext());
        }
        apply();
        return new RecyclerView.ViewHolder(headerView) {
        };
    }

    private void apply() {
        if (headerView == null) {
            return;
        }
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        if (lp != null) {
            // a hidden header takes no room in the list
            lp.height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            headerView.setLayoutParams(lp);
        }
    }
}
