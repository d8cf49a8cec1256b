/*
 * Lists recent chats (IMSession) in the search screen, with a header row. A session whose tag is a
 * TeamInfo is drawn as a group with a member count. Any other session is drawn as a contact whose
 * OrganizationUser fills the subtitle. SearchEnv decides whether rows are selectable,
 * multi-selectable or plain clickable, and which listener callback a tap reaches. Group-mark
 * changes come back as payload updates that only redraw the name mark.
 */
package com.drarezo.search.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.search.SearchEnv;
import com.drarezo.session.bean.GroupMarkHelper;
import com.drarezo.util.StringUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;

import java.util.List;
import java.util.Locale;

/**
 * 会话
 *
 */
public class SessionSearchAdapter extends BaseSearchAdapter<IMSession> {

    public SessionSearchAdapter(List<IMSession> data, @NonNull SearchEnv env) {
        super(data, env);
        // Turns on the header row, which onBindTitleHolder labels "latest contact".
        showHeader = true;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only payloads accepted by
        // isGroupMarkPayload are handled, and only the name's group mark is refreshed.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (GroupMarkHelper.isGroupMarkPayload(payload) && holder instanceof ItemHolder) {
                    final ItemHolder itemHolder = (ItemHolder) holder;
                    final IMSession session = getItem(position);
                    if (session.getTag() instanceof TeamInfo) {
                        TeamInfo teamInfo = (TeamInfo) session.getTag();
                        if (teamInfo != null) {
                            GroupMarkHelper.refreshInAdapterPayload(teamInfo.getTeam_id(), itemHolder.name);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindTitleHolder(@NonNull TitleHolder holder, int position) {
        super.onBindTitleHolder(holder, position);
        holder.title.setText(com.branoro.connect.R.string.p_search_tab_latest_contact);
    }

    @Override
    public void onBindItemHolder(@NonNull final BaseSearchAdapter.ItemHolder holder, int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        final IMSession session = getItem(position);
        itemHolder.name.setText(StringUtils.setKeywordColor(itemHolder.itemView.getContext(), session.getName(), getKeyword(), com.branoro.wrap.R.color.A06));
        if (session.getTag() instanceof TeamInfo) {
            final TeamInfo teamInfo = (TeamInfo) session.getTag();
            // The star shows only when the TeamInfo tag is the Boolean true. A null tag hides it.
            itemHolder.star.setVisibility(teamInfo != null && teamInfo.getTag() != null && (boolean) teamInfo.getTag() ? View.VISIBLE : View.GONE);
            if (teamInfo != null) {
                GlideUtil.loadGroupHead(itemHolder.avatar, teamInfo);
                // When the mark is ready, the callback asks for a partial rebind of this row with
                // payload 1000, which goes to the payload overload above.
                GroupMarkHelper.mark(itemHolder.itemView.getContext(), teamInfo.getTeam_id(), itemHolder.name, (textView, targetDrawable) -> {
                    notifyItemChanged(position, 1000);
                    return null;
                });
                // Appends the member count to the highlighted name. For example, "Sales" with 5
                // members shows "Sales(5)", with digits formatted for the default locale.
                itemHolder.name.append(String.format(Locale.getDefault(), "(%d)", teamInfo.getMember_num()));
            } else {
                GlideUtil.loadGroupHead(itemHolder.avatar, session.getIcon());
                GroupMarkHelper.mark(itemHolder.itemView.getContext(), null, itemHolder.name, null);
            }
            itemHolder.description.setVisibility(View.GONE);
        } else {
            // Clears any group mark left over from the row's earlier use.
            GroupMarkHelper.mark(itemHolder.itemView.getContext(), null, itemHolder.name, null);
            // For a non-team session the tag is cast to OrganizationUser. It may be null, in which
            // case the star and call button stay hidden.
            final OrganizationUser user = (OrganizationUser) session.getTag();
            itemHolder.star.setVisibility(user != null && user.getTag() != null && (boolean) user.getTag() ? View.VISIBLE : View.GONE);
            GlideUtil.createContactHead(itemHolder.avatar, session.getUid(), session.getAppkey(), true, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Uses the tag's app key when the tag is an OrganizationUser, or the session's
                    // app key otherwise, to read the user from the cache.
                    String app = session.getTag() instanceof OrganizationUser ? ((OrganizationUser) session.getTag()).getAppkey() : session.getAppkey();
                    OrganizationUser user = OrgDaoFactory.getUserDao(itemHolder.avatar.getContext()).getUserFromCache(session.getUid(), app);
                    // A cached user replaces the session tag, so later binds and the call button's
                    // visibility use the fresher record.
                    if (user != null) {
                        session.setTag(user);
                    } else {
                        user = (OrganizationUser) session.getTag();
                    }
                    OrgUtils.setShowSubtitle(itemHolder.description, user,
                            OrgUtils.DisplayField.DepartmentName, OrgUtils.DisplayField.PositionName);
                    // Returning false lets Glide put the loaded image into the avatar as usual.
                    // The listener only adds the subtitle work.
                    return false;
                }
            });
        }
        // Only built in selectable mode, so it is null when the row is plain clickable.
        final SessionSelectedItem selectedItem;
        if (env.selectable()) {
            selectedItem = new SessionSelectedItem(session);
        } else {
            selectedItem = null;
        }
        if (env.isMultiple()) {
            itemHolder.checkbox.setVisibility(View.VISIBLE);
            env.setCheckBoxCanChooseOwn(itemHolder.checkbox, selectedItem);
        } else {
            itemHolder.checkbox.setVisibility(View.GONE);
        }

        // The call button appears only for contacts that have a tag, and only outside multi-select
        // mode.
        if (session.getTag() != null && !(session.getTag() instanceof TeamInfo) && !env.isMultiple()) {
            itemHolder.callBtn.setVisibility(View.VISIBLE);
        } else {
            itemHolder.callBtn.setVisibility(View.GONE);
        }
        // 点击复选框
        itemHolder.checkbox.setOnClickListener(
                v -> itemHolder.itemView.performClick()
        );
        // item 点击事项
        itemHolder.itemView.setOnClickListener(view -> {
            // In multi-select mode, the checkbox is flipped only if env.checkSelected allows it.
            // The new state is the reverse of whether the item is already in env's selected set.
            // onCheckChange gets the state after the flip.
            if (env.selectable()) {
                //多选
                if (env.isMultiple()) {
                    //判断是否选中（相当于判断是否需要选中）
                    if (env.checkSelected(selectedItem)) {
                        //判断是否在env集合里面
                        if (env.getSelectedItemSet().contains(selectedItem)) {
                            //如果在代表需要取消选中
                            itemHolder.checkbox.setChecked(false);
                        } else {
                            //如果不在，代表需要选中
                            itemHolder.checkbox.setChecked(true);
                        }
                        //点击item的中check事件
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onCheckChange(holder, selectedItem, itemHolder.checkbox.isChecked());
                        }
                    }
                } else {
                    if (env.checkSelected(selectedItem)) {
                        mOnItemClickListener.onItemSelect(itemHolder, selectedItem);
                    }
                }
            } else {
                // Not selectable: the tap is reported as a plain item click with the session.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, session);
                }
            }
        });

        // The call button does nothing unless the listener also implements
        // OnContactsItemClickListener.
        itemHolder.callBtn.setOnClickListener(v -> {
            if (mOnItemClickListener instanceof SessionSearchAdapter.OnContactsItemClickListener)
                ((OnContactsItemClickListener) mOnItemClickListener).
                        onCallBtnClick((ItemHolder) itemHolder, session);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // view type 1 is a session item
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.p_search_recycler_item_contacts, parent, false);
            return new ItemHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {

        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.branoro.wrap.R.id.description)
        public TextView description;

        @BindView(com.branoro.connect.R.id.img_star)
        public View star;

        @BindView(com.branoro.connect.R.id.call_btn)
        public AppCompatImageView callBtn;

        @BindView(com.branoro.oss.R.id.checkbox)
        public McCheckBox checkbox;


        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Listener that also receives taps on a contact row's call button.
     */
    public interface OnContactsItemClickListener extends OnItemClickListener<IMSession> {
        void onCallBtnClick(ItemHolder holderView, IMSession session);
    }
}
