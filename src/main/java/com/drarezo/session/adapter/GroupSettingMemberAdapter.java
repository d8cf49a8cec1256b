/*
 * Lists the group's members and, when hasMore is set, one trailing add tile at position
 * members.size(); getItemCount and onBindViewHolder both depend on that layout. Taps go to the
 * OnItemClick listener: a member row passes the member and its adapter position read at tap time,
 * and the add tile calls onMoreClick.
 */
package com.drarezo.session.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.model.Member;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings page's member strip: the members' heads and names, then an add tile when
 * hasMore.
 */
public class GroupSettingMemberAdapter extends RecyclerView.Adapter<GroupSettingMemberAdapter.Holder> {
    /**
     * Both callbacks are skipped while no listener is set.
     */
    public interface OnItemClick {
        void onItemClick(Member item, int position);

        void onMoreClick();
    }

    private final List<Member> members = new ArrayList<>();
    private boolean hasMore;
    private OnItemClick onItemClick;

    public GroupSettingMemberAdapter(Context context) {
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Replaces the members and the tile flag together; this method itself sends no change
     * notification.
     */
    public void setData(List<Member> data, boolean hasMore) {
        members.clear();
        members.addAll(data);
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        // Example: five members with hasMore gives six items, the sixth (position 5) being the add
        // tile.
        return members.size() + (hasMore ? 1 : 0);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_setting_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Returning here keeps members.get from being called one past the end of the list.
        if (position == members.size()) {
            holder.head.setImageResource(R.drawable.p_session_manager_add);
            holder.name.setText(R.string.p_session_group_setting_invite_new);
            holder.itemView.setOnClickListener(v -> {
                if (onItemClick != null) {
                    onItemClick.onMoreClick();
                }
            });
            return;
        }
        Member member = members.get(position);
        GlideUtil.createContactHead(holder.head, member.getAccount(), member.getAccountApp());
        // Shows the in-team nickname when it is set, and the account otherwise.
        holder.name.setText(TextUtils.isEmpty(member.nick_in_team) ? member.getAccount() : member.nick_in_team);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClick != null) {
                // Read at tap time, so the position follows any move made since binding.
                onItemClick.onItemClick(member, holder.getAdapterPosition());
            }
        });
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
