/*
 * Lists users with their avatars and names, the current keyword coloured within each name. setData
 * replaces the list and redraws. A tap passes the row's user to the click listener if one is set.
 */
package com.drarezo.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.util.StringUtils;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The two people of a single chat (or those of them a search kept), the searched text marked in
 * their names; a tap hands the user to OnClickItem.
 */
public class SingleChatChooseAdapter extends RecyclerView.Adapter<SingleChatChooseAdapter.ViewHolder> {
    private final Context context;
    /**
     * The adapter owns this list; setData copies entries into it, so later changes to the caller's
     * list do not reach it.
     */
    private final List<OrganizationUser> users = new ArrayList<>();
    private String keyWord;
    private OnClickItem clickItemListener;

    public SingleChatChooseAdapter(Context context) {
        this.context = context;
    }

    public void setClickItemListener(OnClickItem clickItemListener) {
        this.clickItemListener = clickItemListener;
    }

    /**
     * No redraw happens here: the keyword takes effect at the next bind. Set it before setData
     * when both change.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setData(List<OrganizationUser> data) {
        users.clear();
        users.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows inflate with the context given at construction, not the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.p_contacts_recycle_item_single_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrganizationUser user = users.get(position);
        GlideUtil.createContactHead(holder.avatar, user.getUid(), user.getAppkey());
        // The keyword is passed as it stands, so a keyword set after the last bind shows only once
        // the rows are bound again.
        holder.name.setText(StringUtils.setKeywordColor(context, OrgUtils.getShowName(user), keyWord, com.branoro.wrap.R.color.A06));
        // The listener is read at tap time; with none set the tap is ignored.
        holder.itemView.setOnClickListener(v -> {
            if (clickItemListener != null) {
                clickItemListener.clickItem(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(com.branoro.wrap.R.id.avatar);
            name = itemView.findViewById(com.branoro.wrap.R.id.name);
        }
    }

    /**
     * Receives the tapped row's user.
     */
    public interface OnClickItem {
        void clickItem(OrganizationUser item);
    }
}
