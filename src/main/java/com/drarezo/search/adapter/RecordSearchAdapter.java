/*
 * Shows matched chat messages from a List in the search results, on top of BaseSearchAdapter,
 * which supplies the title, footer and item slots. onCreateViewHolder makes this class's
 * ItemHolder for item rows. onBindItemHolder picks the avatar and name by the session type of each
 * message, then shows either a match count or shortened text, reading the message tags TAG_COUNT
 * and TAG_NAME. The footer adds a tips area that is shown only when RoamDataUtils reports roam
 * permission. Taps on rows and on the tips go to the base class's mOnItemClickListener.
 */
package com.drarezo.search.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.transition.Transition;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.SidType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.SearchEnv;
import com.drarezo.search.searchUtils.RoamDataUtils;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.util.StringUtils;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.target.UserTarget;
import com.branoro.model.OrganizationUser;

import app.core.chat.session.sid.SidManager2;

import java.util.List;

public class RecordSearchAdapter extends BaseSearchAdapter<IMMessage> {

    /**
     * Tag keys read through IMMessage.getTag: TAG_COUNT must hold an Integer count, and TAG_NAME
     * holds the name shown for rows that are neither file-transfer nor contact sessions.
     */
    public static final int TAG_COUNT = 1;
    public static final int TAG_NAME = 2;
    public boolean isConverge = false;

    public RecordSearchAdapter(List<IMMessage> list, @NonNull SearchEnv searchEnv) {
        super(list, searchEnv);
    }

    public RecordSearchAdapter(List<IMMessage> list, @NonNull SearchEnv searchEnv,boolean isConverge) {
        super(list, searchEnv);
        this.isConverge = isConverge;
    }

    @Override
    public void onBindFooterHolder(@NonNull FooterHolder holder, int position) {
        super.onBindFooterHolder(holder, position);
        holder.description.setText(R.string.search_more_record);
        // Visibility is set in both branches because footer holders are reused; without the else,
        // a tips area shown earlier would stay visible.
        if(RoamDataUtils.INSTANCE.hasRoamPermission()) {
            holder.layout_footer_tips.setVisibility(View.VISIBLE);
        } else {
            holder.layout_footer_tips.setVisibility(View.GONE);
        }
        holder.layout_footer_tips.setOnClickListener(v -> {
            if(mOnItemClickListener != null){
                mOnItemClickListener.onFooterTipsClick();
            }
        });
    }

    @Override
    public void onBindItemHolder(@NonNull BaseSearchAdapter.ItemHolder holder, int position) {
        ItemHolder itemHolder = ((ItemHolder) holder);
        final IMMessage item = getItem(position);
        if(item.getRowId() == -999) {// placeholder entry: hide the row
            itemHolder.layout_item_record.setVisibility(View.GONE);
        } else {
            // Reset to VISIBLE because a recycled holder may have been hidden by a placeholder row
            // earlier.
            itemHolder. layout_item_record.setVisibility(View.VISIBLE);
            if(SidManager2.getInstance().getType(item.getSId())  == SidType.FILE_TRANSFER){
                GlideUtil.createContactHead(itemHolder.avatar, item);
                itemHolder.name.setText(R.string.p_contacts_file_transfer);
            }else if(SidManager2.getInstance().getType(item.getSId())  == SidType.CONTACT) {
                // The current user sent this message, so the row shows the other party, and toId
                // drives both the avatar and the name.
                if(TextUtils.equals(item.getFId(), MucSdk.uid())) {
                    GlideUtil.createContactHead(itemHolder.avatar, item.getToId(), item.getApp_key());
                    // The raw id is shown first and is replaced when the async lookup below
                    // delivers the user; a user with an empty name falls back to its uid.
                    itemHolder.name.setText(item.getToId());
                    GlideUtil.loadContactInfo(new UserTarget<View>(itemHolder.name) {
                        @Override
                        public void onResourceReady(@NonNull OrganizationUser user, @Nullable Transition<? super OrganizationUser> transition) {
                            String name = TextUtils.isEmpty(user.getName()) ? user.getUid() : user.getName();
                            itemHolder.name.setText(StringUtils.setKeywordColor(itemHolder.itemView.getContext(),name, RecordSearchAdapter.this.getKeyword(), com.branoro.wrap.R.color.A06));
                        }
                    }, null, item.getToId(), item.getApp_key());
                } else {
                    GlideUtil.createContactHead(itemHolder.avatar, item.getFId(), item.getfApp());
                    itemHolder.name.setText(StringUtils.setKeywordColor(itemHolder.itemView.getContext(),item.getFName(), getKeyword(), com.branoro.wrap.R.color.A06));
                }
            } else {
                // Only the team id is filled in; it is all this row passes to loadGroupHead.
                TeamInfo teamInfo = new TeamInfo();
                teamInfo.setTeam_id(item.getSId());
                // The TAG_NAME tag must be set for these rows, since toString is called on it
                // directly.
                itemHolder.name.setText(StringUtils.setKeywordColor(itemHolder.itemView.getContext(),item.getTag(TAG_NAME).toString(), getKeyword(), com.branoro.wrap.R.color.A06));
                GlideUtil.loadGroupHead(itemHolder.avatar, teamInfo);
            }
            // Counts above 1 replace the message text: a tag of 3 shows the count format filled
            // with 3, while 1 or a missing tag shows the message itself.
            if (item.getTag(TAG_COUNT) != null && ((Integer) item.getTag(TAG_COUNT)) > 1) {
                int count = ((Integer) item.getTag(TAG_COUNT));
                itemHolder.description.setText(holder.itemView.getContext().getString(R.string.p_search_relative_record_count_format,  count));

            } else {
                String description = ChatMessageHelper.getCommonText(holder.itemView.getContext(),item);
                // Cut to 20 chars here, shorter than RecordLoaderAdapter's 50; for example, a
                // 35-char text shows chars 0 to 19.
                description = description.substring(0,Math.min(description.length(),20));
                itemHolder.description.setText(StringUtils.setKeywordColor(itemHolder.itemView.getContext(),description,getKeyword(), com.branoro.wrap.R.color.A06));
            }
            itemHolder.itemView.setOnClickListener(v -> {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(holder,item);
                }
            });
        }
    }

    @Override
    public void onBindTitleHolder(@NonNull TitleHolder holder, int position) {
        holder.title.setText(R.string.p_search_tab_chat_record);
    }


    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.aima.connect.ame.R.id.date)
        public TextView date;
        @BindView(com.branoro.wrap.R.id.description)
        public TextView description;
        @BindView(R.id.layout_item_record)
        public ConstraintLayout layout_item_record;

        public ItemHolder(View v) {
            super(v);
            ButterKnife.bind( this, v);
            // The date view of the shared layout is hidden once, at creation, because this adapter
            // never fills it.
            date.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only viewType 1 builds this ItemHolder, the type onBindItemHolder casts to; every other
        // type falls back to BaseSearchAdapter.
        switch (viewType){
            case 1:
                return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_search_recycler_item_record,parent,false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }
}
