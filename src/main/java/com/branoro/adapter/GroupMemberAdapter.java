/*
 * Backs a sticky-header list of group members, binding each MemberSelectedItem to a swipe row
 * whose checkbox behaviour depends on editMode. In MEMBER_DEL mode, checking and unchecking rows
 * adds and removes items in mSelected. In the MANAGER_SET modes, checking toggles each item's role
 * locally and re-sorts the list. handleManagerChange later compares those local roles with the
 * team's fetched members and calls addManager or removeManager for the differences. Section and
 * header methods group rows by the uppercase first character of sortId, and the online-status
 * methods supply user ids to UserStatusHelper and refresh the list when it reports changes.
 */
package com.branoro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.drarezo.UserStatusHelper;
import com.drarezo.contacts.choose.item.MemberSelectedItem;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.bean.MemberUserLiveData;
import com.drarezo.session.bean.MemberUserLiveDataKt;
import com.drarezo.widget.McCheckBox;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.OrgUtils;

import com.jakewharton.rxbinding2.view.RxView;
import app.core.im.sdk.manager.TeamManager;
import app.ui.adapter.BaseSwipeListAdapter;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GroupMemberAdapter extends BaseSwipeListAdapter<MemberSelectedItem> implements StickyListHeadersAdapter, SectionIndexer, UserStatusHelper.UserOnlineContext {
    /**
     * Receives check changes in MEMBER_DEL mode and row taps when no checkbox is visible.
     */
    public GroupMemberClick mListener;
    /**
     * Items checked in MEMBER_DEL mode; kept across rebinds and returned by getSelected as this
     * live list, not a copy.
     */
    public List<MemberSelectedItem> mSelected = new ArrayList<>();
    public EditMode editMode = EditMode.NORMAL;

    @Override
    public void fillValues(final int position, View view) {
        SwipeLayout swipeLayout = (SwipeLayout) view;
        // Swiping is disabled, and the delete and set-admin views are always hidden below, so rows
        // never show swipe actions.
        swipeLayout.setSwipeEnabled(false);
        final GroupMemberHolder holder = (GroupMemberHolder) view.getTag();
        final MemberSelectedItem item = getItem(position);
        GlideUtil.createContactHead(holder.avatar, item.avatarKey(), item.appkey());
        // With a linked user, the name and the department/position subtitle come from OrgUtils;
        // otherwise the item's own name shows and the subtitle is cleared so a recycled row keeps
        // no stale text.
        if (item.getUser() != null) {
            holder.nameView.setText(OrgUtils.getShowName(item.getUser()));
            OrgUtils.setShowSubtitle(holder.subtitleView, item.getUser(), OrgUtils.DisplayField.DepartmentName, OrgUtils.DisplayField.PositionName);
        } else {
            holder.nameView.setText(item.name());
            holder.subtitleView.setText(null);
        }
        // Owner is checked first, so an owner who is also reported as manager gets only the owner
        // badge.
        if (item.getMember().isOwner()) {
            holder.noteView.setBackgroundResource(R.drawable.shape_orange_round);
            holder.noteView.setText(R.string.member_type_owner);
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setTextColor(ContextCompat.getColor(view.getContext(), com.branoro.wrap.R.color.Y06));
        } else if (item.getMember().isManager()) {
            holder.noteView.setBackgroundResource(R.drawable.shape_green_round);
            holder.noteView.setText(R.string.member_type_admin);
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setTextColor(ContextCompat.getColor(view.getContext(), com.branoro.wrap.R.color.G06));
        } else {
            holder.noteView.setVisibility(View.GONE);
        }
        holder.deleteMemberView.setVisibility(View.GONE);
        holder.setAdminView.setVisibility(View.GONE);
        Member self = MemberUserLiveData.INSTANCE.getCurrentMember();
        switch (editMode) {
            case MEMBER_DEL:
                holder.checkBox.setImageResource(com.branoro.wrap.R.drawable.mc_ui_selector_checkbox);
                holder.checkBox.setVisibility(View.VISIBLE);
                // Roles compare as strings: a current member with role "2" and a row with "3" give
                // a negative result and an enabled checkbox, while equal roles give 0 and disable
                // it. A missing current member also disables it.
                holder.checkBox.setEnabled(self != null && self.getRole().compareTo(item.getMember().getRole()) < 0);
                break;
            case MANAGER_SET:
            case MANAGER_SET2:
                holder.checkBox.setImageResource(R.drawable.p_session_selector_manager_del_add);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setEnabled(self != null && self.getRole().compareTo(item.getMember().getRole()) < 0);
                break;
            case TRANSFER:
            case NORMAL:
                holder.checkBox.setImageResource(0);
                holder.checkBox.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The listener is removed before setChecked so that restoring the state of a recycled row
        // does not fire the previous row's listener, which would change mSelected or flip a role.
        if (holder.checkBox.isEnabled()) {
            holder.checkBox.setOnCheckChangeListener(null);
            switch (editMode) {
                case MEMBER_DEL:
                    holder.checkBox.setChecked(mSelected != null && mSelected.contains(item));
                    break;
                case MANAGER_SET:
                case MANAGER_SET2:
                    // Reflects the member's current local role, which earlier checks in this mode
                    // may already have flipped.
                    holder.checkBox.setChecked(item.getMember().isManager());
                    break;
                case TRANSFER:
                case NORMAL:
                default:
                    break;
            }
            holder.checkBox.setOnCheckChangeListener(new McCheckBox.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(McCheckBox checkBox, boolean isChecked) {
                    switch (editMode) {
                        case MEMBER_DEL:
                            if (isChecked) {
                                // The contains check keeps mSelected free of duplicates when the
                                // same item is checked again.
                                if (!mSelected.contains(item)) {
                                    mSelected.add(item);
                                }
                            } else {
                                mSelected.remove(item);
                            }
                            if (mListener != null) {
                                mListener.onCheckChange(view, position, item, isChecked);
                            }
                            break;
                        case MANAGER_SET:
                        case MANAGER_SET2:
                            // Toggle the role between member ("3") and manager ("2")
                            if (item.getMember().isManager()) {
                                item.getMember().setRole("3");
                            } else {
                                item.getMember().setRole("2");
                            }
                            // Re-sorts by the items' natural ordering so a member whose role just
                            // changed moves to its new place, then rebinds every row; the change
                            // stays local until handleManagerChange sends it.
                            Collections.sort(getDatas());
                            notifyDataSetChanged();
                            break;
                        case TRANSFER:
                        case NORMAL:
                        default:
                            break;
                    }
                }
            });
        } else {
            holder.checkBox.setOnCheckChangeListener(null);
            holder.checkBox.setChecked((editMode == EditMode.MEMBER_DEL && mSelected != null && mSelected.contains(item))
                    || ((editMode == EditMode.MANAGER_SET || editMode == EditMode.MANAGER_SET2) && item.getMember().isManager()));
        }

        // Only the first event in each 500 ms window reaches the consumer. With a visible, enabled
        // checkbox the event toggles it, which runs the check listener above; a visible but
        // disabled checkbox ignores it; with no checkbox, the listener's onMemberClick is called.
        RxView.clicks(holder.memberLayout)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (holder.checkBox.getVisibility() == View.VISIBLE) {
                            if (holder.checkBox.isEnabled()) {
                                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onMemberClick(view, position, item);
                            }
                        }
                    }
                });
        UserStatusHelper.updateUserOnlineIcon(holder.avatar, item.avatarKey(), hasOnline());
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return com.branoro.wrap.R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        GroupMemberHolder holder = new GroupMemberHolder();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_member_item, parent, false);
        holder.nameView = (TextView) view.findViewById(com.branoro.wrap.R.id.name_tv);
        holder.subtitleView = (TextView) view.findViewById(R.id.subtitle_tv);
        holder.avatar = (ImageView) view.findViewById(com.branoro.wrap.R.id.icon_iv);
        holder.checkBox = view.findViewById(com.branoro.oss.R.id.checkbox);
        holder.noteView = (TextView) view.findViewById(R.id.note_tv);
        holder.rightLayout = (LinearLayout) view.findViewById(R.id.item_right_ll);
        holder.deleteMemberView = (TextView) view.findViewById(R.id.delete_member);
        holder.setAdminView = (TextView) view.findViewById(R.id.set_admin);
        holder.memberLayout = view.findViewById(R.id.member_layout);
        view.setTag(holder);
        return view;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    /**
     * Rows whose role string sorts at or after "2" get the uppercase first character of sortId as
     * their header id, e.g. sortId "zhang" gives 'Z' (90); all other roles share -1. A null item
     * also gives -1.
     */
    @Override
    public long getHeaderId(int position) {
        MemberSelectedItem selectedItem = getItem(position);
        if (selectedItem == null) return -1;
        boolean isManagerGroup = selectedItem.getMember().getRole().compareTo("2") >= 0;
        if (isManagerGroup) {
            return selectedItem.sortId().toUpperCase().charAt(0);
        } else {
            return -1;
        }
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        // The first position gets a transparent zero-height view, so no header is drawn above the
        // first row.
        if (position == 0) {
            View view = new View(parent.getContext());
            view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), com.branoro.wrap.R.color.transparent));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return view;
        }
        HeaderHolder holder;
        View view;
        // A convertView without a tag is treated as unusable, and a fresh header layout is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_member_list_item_header, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        view = convertView;
        MemberSelectedItem item = getItem(position);
        holder.indexView = (TextView) view.findViewById(com.branoro.wrap.R.id.index);
        view.setTag(holder);
        holder.indexView.setText(String.valueOf(item.sortId().toUpperCase().charAt(0)));
        holder.indexView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public int getPositionForSection(int section) {
        // '#' maps to the first position; any other section is matched against the uppercase first
        // character of each sortId, returning the first match, or -1 when no item starts with it.
        if ('#' == section) {
            return 0;
        }
        for (int i = 0; i < getDatas().size(); i++) {
            if (getDatas().get(i).sortId().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code itself, e.g. sortId "li" gives 'L' (76), not an index into
        // getSections.
        return getDatas().get(position).sortId().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // The TreeSet drops duplicate initials and sorts them; '#' is always present and sorts
        // before digits and letters, e.g. the initials of "bo", "Al" and "ben" give ["#", "A",
        // "B"].
        TreeSet<String> set = new TreeSet<>();
        set.add(new String(new char[]{'#'}));
        for (MemberSelectedItem item : getDatas()) {
            set.add(item.sortId().toUpperCase().substring(0, 1));
        }
        return set.toArray(new String[]{});
    }

    public void setOnMemberClickListener(GroupMemberClick listener) {
        mListener = listener;
    }

    public List<MemberSelectedItem> getSelected() {
        return this.mSelected;
    }

    public void setEditMode(EditMode editMode) {
        // A null mode is ignored, and the current mode is kept.
        if (editMode != null) {
            this.editMode = editMode;
        }
    }

    /**
     * No scheduler is applied, so the fetch and the manager calls run on whichever thread
     * subscribes.
     */
    public Single<List<Boolean>> handleManagerChange(String teamId) {
        return Observable.fromCallable(() -> {
            // Fetches the team's members with LOCAL_REMOTE and passes them through
            // excludeGroupAssistant before the comparison.
            List<Member> members = TeamManager.getInstance().getMembers(teamId, DataFetchType.LOCAL_REMOTE);
            return MemberUserLiveDataKt.excludeGroupAssistant(members);
        }).map(members -> {
            // Null members are skipped; if two members share an account, the later one wins.
            Map<String, Member> memberMap = new HashMap<>(members.size());
            for (Member member : members) {
                if (member != null) {
                    memberMap.put(member.getAccount(), member);
                }
            }
            return memberMap;
        }).map(memberMap -> {
            List<Member> add = new ArrayList<>();
            List<Member> rm = new ArrayList<>();
            for (MemberSelectedItem item : getDatas()) {
                Member member = item.getMember();
                // Only items whose local role differs from the fetched one are sent; an item whose
                // account is absent from the fetched map makes requireNonNull throw, failing the
                // Single. Changed items that are now managers go to add, and the rest go to rm.
                if (member != null && !TextUtils.equals(member.getRole(), Objects.requireNonNull(memberMap.get(member.getAccount())).getRole())) {
                    if (member.isManager()) {
                        add.add(member);
                    } else {
                        rm.add(member);
                    }
                }
            }
            // Always two lists, add first and then rm, so the resulting List<Boolean> has two
            // entries in that order.
            List<List<Member>> mixin = new ArrayList<>(2);
            mixin.add(add);
            mixin.add(rm);
            return mixin;
        }).concatMap(lists -> Observable.fromIterable(lists)).map(list -> {
            if (!list.isEmpty()) {
                List<String> accountList = new ArrayList<>();
                List<String> appkeyList = new ArrayList<>();
                // All members in one list go in the same direction, so the first element decides
                // between addManager and removeManager; the team id is also taken from that member
                // rather than from the teamId parameter.
                boolean isAdd = list.get(0).isManager();
                String teamId1 = list.get(0).getTeam_id();
                for (Member member : list) {
                    accountList.add(member.getAccount());
                    appkeyList.add(member.getAccountApp());
                }
                String[] userIds = accountList.toArray(new String[0]);
                String[] userAppKeys = appkeyList.toArray(new String[0]);
                return isAdd ? TeamManager.getInstance().addManager(teamId1, MIMClient.getUsername(), userIds, userAppKeys) :
                        TeamManager.getInstance().removeManager(teamId1, MIMClient.getUsername(), userIds, userAppKeys);
            } else {
                // An empty list needs no call and counts as success.
                return Boolean.TRUE;
            }
        }).toList();
    }

    @NonNull
    @Override
    public List<String> getNotifyUsers() {
        List<String> list = new ArrayList<>();
        if (getCount() > 0) {
            for (MemberSelectedItem item : getDatas()) {
                if (item != null && !TextUtils.isEmpty(item.avatarKey()) && !TextUtils.equals(item.avatarKey(), MucSdk.uid())) {
                    list.add(item.avatarKey());
                }
            }
        }
        return list;
    }

    @Override
    public void notifyUserOnline() {
        // Exceptions from the refresh are logged rather than passed back to UserStatusHelper; with
        // no items, nothing is refreshed.
        try {
            if (getCount() > 0) {
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public boolean hasOnline() {
        return UserStatusHelper.UserOnlineContext.super.hasOnline();
    }

    public enum EditMode {
        MEMBER_DEL,     //群成员删除
        MANAGER_SET,    //群管理员变更
        MANAGER_SET2,    //群主修改管理员
        NORMAL,         //非增删改选择模式
        TRANSFER        //群主转让
    }

    /**
     * Filled once in generateView and stored as the row's tag, then read back in fillValues.
     */
    public static class GroupMemberHolder {
        public ImageView avatar;
        public TextView nameView;
        public TextView subtitleView;
        public TextView noteView;
        public McCheckBox checkBox;
        public LinearLayout rightLayout;
        public TextView deleteMemberView;
        public TextView setAdminView;
        public View memberLayout;
    }

    /**
     * Caches the index TextView of a recycled header view through its tag.
     */
    public static class HeaderHolder {
        public TextView indexView;
    }

    public interface GroupMemberClick {
        void onCheckChange(View view, int position, MemberSelectedItem item, boolean checked);

        void onMemberClick(View view, int position, MemberSelectedItem item);
    }
}
