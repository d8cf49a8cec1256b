/*
 * Binds the settings page's assistant list to rows of the member-row layout. setData copies the
 * given assistants into the adapter's own list and redraws every row, and each bound row loads the
 * assistant's icon through GlideUtil and shows its name.
 */
package com.drarezo.session.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.mrm.api.model.GroupAssistantInfo;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings page's assistant strip: each assistant's icon and name.
 */
public class GroupSettingAssistantAdapter extends RecyclerView.Adapter<GroupSettingAssistantAdapter.Holder> {
    /**
     * The adapter's own list, so a later change to the caller's list shows only after another
     * setData call.
     */
    private final List<GroupAssistantInfo> assistants = new ArrayList<>();

    public void setData(List<GroupAssistantInfo> data) {
        assistants.clear();
        assistants.addAll(data);
        // A full redraw, since the whole list is replaced at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return assistants.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Shares the member strip's layout, which is why Holder looks up the member view ids.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_setting_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        GroupAssistantInfo assistant = assistants.get(position);
        GlideUtil.loadRobotImgUrl(holder.head, assistant.getIcon(), true);
        holder.name.setText(assistant.getName());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;

        Holder(@NonNull View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.setting_member_head);
            name = itemView.findViewById(R.id.setting_member_name);
        }
    }
}
