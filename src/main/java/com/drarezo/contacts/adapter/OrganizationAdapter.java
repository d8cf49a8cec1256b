/*
 * Shows one level of an organization tree from a cursor, where a cursor without a "uid" column
 * gives department rows and one with it gives user rows. getItemViewType and onBindViewHolder both
 * read that column check, and each bind parses the current row through CursorUtils.parse into a
 * node before rendering it. When a ChooseEnv is set, rendering reads the env's selected-item set,
 * and every click first passes env.checkSelected before flipping a checkbox and telling
 * OnItemClickListener. Without an env the adapter serves online status: getNotifyUsers collects
 * user ids, and notifyUserOnline rebinds all rows with ONLINE_PAYLOAD so only user rows redraw.
 * Every method moves the one shared cursor, so code that reads a row must position it first.
 */
package com.drarezo.contacts.adapter;

import android.database.Cursor;
import android.text.TextUtils;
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

import com.drarezo.UserStatusHelper;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.ChooseEnv;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.log.MLog;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.adapter.RecyclerViewCursorAdapter;
import com.branoro.ConnectApplication;
import com.branoro.bean.ContactBean;
import com.branoro.connect.R;
import com.branoro.database.CursorUtils;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrganizationAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> implements UserStatusHelper.UserOnlineContext {

    //选择模式
    public static final int MODE_NORMAL = 0;
    //单选
    public static final int MODE_SELECT_SINGLE_USER = 1;
    //多选
    public static final int MODE_SELECT_USER = 2;
    /**
     * Department selection: only in this mode do department rows show a checkbox, and they never
     * get the extra top margin.
     */
    public static final int MODE_SELECT_DEPT = 3;

    /**
     * Payload sent with notifyItemRangeChanged so the payload bind redraws only user rows instead
     * of doing a full rebind.
     */
    public static final int ONLINE_PAYLOAD = 4;


    /**
     * Values returned by getItemViewType; onCreateViewHolder treats TYPE_DEPT as the department
     * layout and any other value as the user layout.
     */
    public static final int TYPE_DEPT = 0;
    public static final int TYPE_USER = 1;
    /**
     * Column indexes cached for getItemId; Integer.MIN_VALUE means not looked up yet. They are
     * filled on first use and are not reset when the cursor changes.
     */
    public int userIdIndex;
    public int deptNumberIndex;
    public int deptCodeIndex;

    /**
     * One of the MODE_* values; setMode rebinds the list when it changes, setSelectMode does not.
     */
    public int mSelectMode = MODE_NORMAL;
    /**
     * Selection state shared with the chooser; null means browse-only, which hides user checkboxes
     * and turns on online-status updates.
     */
    public ChooseEnv env;
    /**
     * Top margin in pixels for a department row that follows a user row; it stays 0 until the
     * adapter is attached.
     */
    public int mDividerSize;

    /**
     * Starts with a null cursor and the given mode and env.
     */
    public OrganizationAdapter(int selectMode, ChooseEnv env) {
        super(null);
        mSelectMode = selectMode;
        this.env = env;
        deptCodeIndex = Integer.MIN_VALUE;
        deptNumberIndex = Integer.MIN_VALUE;
        userIdIndex = Integer.MIN_VALUE;
    }

    /**
     * Leaves env null and the mode MODE_NORMAL, so every row is browse-only.
     */
    public OrganizationAdapter(Cursor c) {
        super(c);
        deptCodeIndex = Integer.MIN_VALUE;
        deptNumberIndex = Integer.MIN_VALUE;
        userIdIndex = Integer.MIN_VALUE;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mDividerSize = (int) SizeUtils.dp2px(recyclerView.getContext(), 10f);
    }

    /**
     * Views of one user row; the checkbox does not toggle itself on tap, so its checked state
     * changes only through the adapter's click handlers.
     */
    public static class UserHolder extends RecyclerView.ViewHolder {

        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.branoro.wrap.R.id.description)
        public TextView description;
        @BindView(com.drarezo.contacts.R.id.checkbox)
        public McCheckBox checkbox;

        @BindView(R.id.img_star)
        public ImageView starIv;

        public UserHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            checkbox.enableToggleOnClick(false);
        }
    }

    /**
     * Views of one department row; as with users, its checkbox is flipped only by the adapter's
     * listeners.
     */
    public static class DeptHolder extends RecyclerView.ViewHolder {
        @BindView(com.drarezo.contacts.R.id.icon)
        public AppCompatImageView icon;
        @BindView(com.drarezo.contacts.R.id.checkbox)
        public McCheckBox checkbox;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(R.id.user_count)
        public TextView userCount;
        @BindView(com.branoro.wrap.R.id.arrow)
        public AppCompatImageView arrow;

        public DeptHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            checkbox.enableToggleOnClick(false);
        }
    }


    @NonNull
    @Override
    public List<String> getNotifyUsers() {

        List<String> uids = new ArrayList<>();

        // Only in browse mode. The walk starts at the first row, and the column check below is on
        // the cursor, so a department cursor yields an empty list at once; users with an empty uid
        // are skipped.
        if (getItemCount() > 0 && env == null) {
            getCursor().moveToFirst();
            do {
                if (getCursor().getColumnIndex("uid") == -1)
                    break;
                OrganizationUser organizationUser = (OrganizationUser) CursorUtils.parse(getCursor());
                if (!TextUtils.isEmpty(organizationUser.getUid()))
                    uids.add(organizationUser.getUid());
            } while (getCursor().moveToNext());

        }
        return uids;
    }

    @Override
    public void notifyUserOnline() {
        // Rebinds every row with ONLINE_PAYLOAD in browse mode; any exception is logged rather
        // than thrown.
        try {
            if (getItemCount() > 0  && env == null) {
                notifyItemRangeChanged(0, getItemCount(), ONLINE_PAYLOAD);
            }
        }catch (Exception e){
            MLog.e(e);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_DEPT) {
            return new DeptHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycle_item_organization_dept, parent, false));
        } else {
            return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_contacts_recycle_item_contact, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Cursor cursor) {
        // Parsed before the margin check because that check moves the cursor to the previous row.
        OrganizationNode node = CursorUtils.parse(cursor);

        if (holder instanceof DeptHolder) {
            //非选择部门模式下，前一项为用户时给部门项加上顶部间距
            DeptHolder deptHolder = (DeptHolder) holder;
            // The margin is added only outside department-select mode, when a previous row exists
            // and the cursor has a "uid" column; on the first row moveToPrevious fails and the
            // else branch clears the margin.
            if (mSelectMode != MODE_SELECT_DEPT && cursor.moveToPrevious() && cursor.getColumnIndex("uid") > -1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) deptHolder.itemView.getLayoutParams();
                // Margins are written only when they differ, and the else branch must clear them
                // because a recycled holder may still carry the margin from an earlier bind.
                if (layoutParams.topMargin == 0) {
                    layoutParams.topMargin = mDividerSize;
                    deptHolder.itemView.setLayoutParams(layoutParams);
                }
            } else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) deptHolder.itemView.getLayoutParams();

                if (layoutParams.topMargin > 0) {
                    layoutParams.topMargin = 0;
                    deptHolder.itemView.setLayoutParams(layoutParams);
                }
            }
            renderDeptHolder(deptHolder, node);

        } else {
            renderUserHolder((UserHolder) holder, node);
        }

    }


    @Override
    public String getIdColumnName() {
        // Users are keyed by "uid", departments by "id", matching the columns getItemId hashes.
        if (getCursor().getColumnIndex("uid") > -1)
            return "uid";
        return "id";
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Cursor cursor,
                                 @NonNull List<Object> payloads) {

        // Only the first payload is read: ONLINE_PAYLOAD rerenders user rows and leaves department
        // rows as they are, while any other payload or none does a full bind.
        if (!payloads.isEmpty()) {
            int what = (int) payloads.get(0);
            switch (what) {

                case ONLINE_PAYLOAD:
                    if (holder instanceof UserHolder) {
                        final OrganizationNode node = CursorUtils.parse(cursor);
                        renderUserHolder((UserHolder) holder, node);
                    }
                    break;
                default:
                    onBindViewHolder(holder, cursor);
            }
        } else {
            onBindViewHolder(holder, cursor);
        }
    }


    /**
     * Sets the name and member count, then wires the checkbox and row clicks for the current mode;
     * the listeners must be reset on every bind because holders are recycled.
     */
    private void renderDeptHolder(final DeptHolder holder, final OrganizationNode node) {
        final OrganizationDepart depart = (OrganizationDepart) node;
        holder.name.setText(node.getName());
        if (needShowEmpCount()) {
            holder.userCount.setText(holder.userCount.getContext().getString(R.string.p_contacts_group_member_num, depart.getEmpCount()));
        }

        // item is null without an env; the checked expression below then short-circuits before
        // calling contains.
        final DeptSelectedItem item;
        if (env != null) {
            item = new DeptSelectedItem(depart);
        } else {
            item = null;
        }

        holder.checkbox.setChecked(mSelectMode == MODE_SELECT_DEPT && env != null && env.getSelectedItemSet().contains(item));
        if (mSelectMode == MODE_SELECT_DEPT) {
            holder.checkbox.setVisibility(View.VISIBLE);

            // Nothing happens unless env.checkSelected accepts the item and a listener is set; the
            // checkbox is flipped from the current set membership and the listener gets the new
            // state, while the set itself is not changed here.
            holder.checkbox.setOnClickListener(v -> {
                if (env != null && env.checkSelected(item)) {
                    if (mOnItemClickListener != null) {
                        boolean isChecked = env.getSelectedItemSet().contains(item);
                        if (isChecked) {
                            holder.checkbox.setChecked(false);

                        } else {
                            holder.checkbox.setChecked(true);
                        }
                        mOnItemClickListener.onCheckChange(holder, item,!isChecked);
                    }
                }
            });

            // A department with subdepartments opens on a row tap; a leaf department toggles its
            // checkbox instead through performClick.
            holder.itemView.setOnClickListener(v -> {

                if (((OrganizationDepart) node).getHasSubs() > 0) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(holder, node, null);
                    }

                } else {
                    holder.checkbox.performClick();
                }
            });
            // INVISIBLE rather than GONE keeps the arrow's space so leaf and parent rows line up.
            if (depart.getHasSubs() > 0) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.checkbox.setVisibility(View.GONE);
            // Cleared so a recycled holder from department-select mode keeps no checkbox handler.
            holder.checkbox.setOnClickListener(null);
            holder.itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(holder, node, null);
                }
            });

        }
    }


    /**
     * Fills a user row, shows the checkbox only when the env allows multiple choice, and wires one
     * click handler shared by row and checkbox.
     */
    private void renderUserHolder(UserHolder holder, final OrganizationNode node) {

        final OrganizationUser user = (OrganizationUser) node;
        holder.name.setText(OrgUtils.getShowName(user));
        OrgUtils.setShowSubtitle(holder.description,user);

        showContactHeadPhoto(holder.avatar, user);

        final UserSelectedItem item;
        if (env != null) {
            item = new UserSelectedItem(user);
            if (env.isMultiple()) {
                holder.checkbox.setVisibility(View.VISIBLE);
                // The env sets up the checkbox for this item, including the case where the item is
                // the current user.
                env.setCheckBoxCanChooseOwn(holder.checkbox, item);
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }
        } else {
            holder.checkbox.setVisibility(View.GONE);
            item = null;
        }


        // Checkbox taps go to the row, so both paths run the same handler.
        holder.checkbox.setOnClickListener(v -> holder.itemView.performClick());
        holder.itemView.setOnClickListener(v -> {
            if (env != null) {
                if (env.isMultiple()) {

                    // Multiple choice flips the checkbox from current membership and passes the
                    // new state to onCheckChange, as department rows do.
                    if (mOnItemClickListener != null && env.checkSelected(item)) {
                        boolean isChecked = env.getSelectedItemSet().contains(item);
                        if (isChecked) {
                            holder.checkbox.setChecked(false);
                        } else {
                            holder.checkbox.setChecked(true);
                        }
                        mOnItemClickListener.onCheckChange(holder, item, !isChecked);
                    }
                } else {
                    // Single choice does not toggle; once checkSelected passes, onClick gets the
                    // node with its item.
                    if (mOnItemClickListener != null && env.checkSelected(item)) {
                        mOnItemClickListener.onClick(holder, node, item);
                    }
                }
            } else {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(holder, node, null);
                }
            }
        });

        //好友显示星标
        ContactBean contactBean = ContactBean.getInstance(holder.itemView.getContext());
        // A star marks users who are friends under the app's base key.
        boolean isFriend = contactBean.isFriend(user.getUid(), ConnectApplication.getInstance().getBaseAppKey());
        if (isFriend) {
            holder.starIv.setVisibility(View.VISIBLE);
        } else {
            holder.starIv.setVisibility(View.GONE);
        }

        // Online indicators are drawn last, so an ONLINE_PAYLOAD rebind, which runs this whole
        // method, refreshes them too.
        UserStatusHelper.updateUserOnlineIcon(holder.avatar,user.getUid(),hasOnline());
        UserStatusHelper.setTextOnlineIcon(holder.name,user.getUid());
    }


    @McAspect
    private boolean needShowEmpCount(){
        return true;
    }


    @Override
    public int getItemViewType(int position) {
        // Moves the cursor to the position so the column check reads the right cursor.
        getCursor().moveToPosition(position);
        if (getCursor().getColumnIndex("uid") == -1)
            return TYPE_DEPT;
        else
            return TYPE_USER;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        if (isDataValid(getCursor())) {
            if (getCursor().moveToPosition(position)) {
                if (getCursor().getColumnIndex("uid") == -1) {
                    if (deptCodeIndex == Integer.MIN_VALUE) {
                        deptCodeIndex = getCursor().getColumnIndex("id");
                    }
                    id = getCursor().getString(deptCodeIndex).hashCode();
                } else {
                    if (userIdIndex == Integer.MIN_VALUE) {
                        userIdIndex = getCursor().getColumnIndex("uid");
                        deptNumberIndex = getCursor().getColumnIndex("departmentNumber");
                    }
                    String userId = getCursor().getString(userIdIndex);
                    String deptNumber = getCursor().getString(deptNumberIndex);
                    id = (userId + deptNumber).hashCode();
                }
            }
        }
        return id;
    }



    public int getMode() {
        return mSelectMode;
    }

    @McAspect
    private void showContactHeadPhoto(ImageView imageView, OrganizationUser user){
        GlideUtil.loadContactHead(imageView,user,null);
    }

    /**
     * Rebinds everything only when the mode actually changes.
     */
    public void setMode(int mode) {
        if (mSelectMode != mode) {
            mSelectMode = mode;
            notifyDataSetChanged();
        }
    }

    /**
     * Walks the user rows from the first and does nothing without a cursor or env; a cursor
     * without a "uid" column stops at once. Selecting adds each item that env.checkSelected
     * accepts and that is not already present. Deselecting removes only items outside the original
     * selection: with original {A} and selected {A, B}, deselecting leaves {A}.
     */
    public void selectAll(boolean selectAll) {
        if (getCursor() == null || env == null) {
            return;
        }
        if (!getCursor().moveToFirst()) {
            return;
        }
        while (true) {
            if (getCursor().getColumnIndex("uid") == -1)
                break;
            OrganizationUser user = (OrganizationUser) CursorUtils.parse(getCursor());
            UserSelectedItem item = new UserSelectedItem(user);

            if (selectAll) {
                if (env.checkSelected(item)) {
                    if (!env.getSelectedItemSet().contains(item)) {
                        env.addSelected(item);
                    }
                }
            } else {
                //只取消非初始选中的项
                Set<SelectedItem> selectedItems = env.getSelectedItemSet();
                if (env.getOriginalSelectedItemSet() != null) {
                    // Copied so removeAll leaves the env's own set unchanged.
                    selectedItems = new HashSet<>(selectedItems);
                    selectedItems.removeAll(env.getOriginalSelectedItemSet());
                }
                if (selectedItems.contains(item)) {

                    env.removeSelected(item);
                }

            }

            if (!getCursor().moveToNext())
                break;
        }
        // Rebinds so every checkbox shows the new selection.
        notifyDataSetChanged();

    }

    /**
     * Changes the mode without notifying; the caller must refresh the rows.
     */
    public void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
    }


    /**
     * onClick gets a null item when browsing or opening a department; onCheckChange gets the state
     * the checkbox was just set to.
     */
    public interface OnItemClickListener {
        void onClick(RecyclerView.ViewHolder holder, OrganizationNode organizationNode, @Nullable SelectedItem item);

        void onCheckChange(RecyclerView.ViewHolder holder, @NonNull SelectedItem item, boolean isChecked);
    }

    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
