/*
 * Runs the contacts search and shows its results as one list of mixed rows. search bumps searchId
 * and runs find on an io thread. find makes a blocking call to the organisation server for people
 * and departments, then, when no type filter is set, runs the local team search for groups. Each
 * non-empty kind is placed after an Integer string-resource title. On the main thread only the
 * latest search's result replaces rows, and the adapter picks each row's layout from the row's
 * class. bindRow gives every result row the same tap and tick handling against the host SearchEnv.
 */
package com.drarezo.search.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drarezo.contacts.activity.OrganizationActivity;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.result.Result;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.search.SearchEnv;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.StringUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.connect.R;
import com.branoro.connect.databinding.PSearchRecyclerItemCategoryTitleBinding;
import com.branoro.connect.databinding.PSearchRecyclerItemContactsBinding;
import com.branoro.connect.databinding.PSearchRecyclerItemDeptBinding;
import com.branoro.connect.databinding.PSearchRecyclerItemGroupBinding;
import com.branoro.core.impl.Organization;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PagerUserData;
import com.branoro.utils.OrgUtils;

import app.core.im.sdk.manager.TeamManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The "contacts" tab: the organisation's people and departments whose name holds the keyword
 * (the org server's search) and the user's groups whose name holds it (searchOwnTeam), each kind
 * under its title. A tap opens the person's card, the department or the group's chat; when the
 * search picks, a tap picks the row (multiple: ticks it). The host's type extra 1 keeps the
 * people only, 2 the departments only. A person's call button opens the call sheet.
 */
public class OrgSearchFragment extends SearchResultFragment<Object> {
    /**
     * Mixes Integer titles with OrganizationUser, OrganizationDepart and group rows. The adapter
     * takes each row's view type from the element's class, so find must put each title before its
     * results.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Null until onCreateView, and search does nothing while it is null. The base class's
     * onViewCreated runs a search once the view exists.
     */
    private RecyclerView list;
    /**
     * Counts searches, and a result is shown only if no later search has started. For example,
     * results for "ab" that arrive after those for "abc" are dropped.
     */
    private int searchId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new Adapter());
        return list;
    }

    @Override
    public void search(String keyword) {
        if (list == null) {
            return;
        }
        Context context = requireContext().getApplicationContext();
        // Read from the host activity's intent. Without the extra, the default 3 keeps all three
        // kinds.
        int type = requireActivity().getIntent().getIntExtra("type", 3);
        // Captured before the async work, so the callback compares its own number with the current
        // one.
        int id = ++searchId;
        Observable.fromCallable(() -> find(context, keyword, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(found -> {
                    if (id != searchId) {
                        return;
                    }
                    rows.clear();
                    rows.addAll(found);
                    list.getAdapter().notifyDataSetChanged();
                }, MLog::e);
    }

    /**
     * The rows for keyword: each kind's title (a string resource) followed by what was found.
     */
    private static List<Object> find(Context context, String keyword, int type) {
        List<Object> found = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return found;
        }
        // Blocks the io thread until the server answers. If this call throws, the whole find
        // fails, the error is logged and rows keep the previous result.
        Result<PagerUserData> org = Organization.getInstance(context).getOrgClient().search(keyword).blockingFirst();
        // A failed or empty answer becomes an empty PagerUserData. People and departments are then
        // skipped, but groups are still searched.
        PagerUserData data = org.isSuccess() && org.getData() != null ? org.getData() : new PagerUserData();
        // A null list leaves a kind out, since add skips null: type 2 drops people and type 1
        // drops departments.
        add(found, R.string.p_search_category_people, type == 2 ? null : data.getUsers());
        add(found, R.string.p_search_category_departments, type == 1 ? null : data.getDeparts());
        // Groups are searched only when no type filter applies. A failing team search is logged
        // and leaves the people and departments already found in place.
        if (type != 1 && type != 2) {
            try {
                add(found, R.string.p_search_category_groups, TeamManager.getInstance().searchOwnTeam(keyword));
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        return found;
    }

    private static void add(List<Object> rows, int title, @Nullable List<?> found) {
        // A title is added only together with at least one result, so a kind with no hits shows no
        // heading.
        if (found != null && !found.isEmpty()) {
            rows.add(title);
            rows.addAll(found);
        }
    }

    /**
     * A tap opens the row; when the search picks, it picks the row, or (multiple) ticks or
     * unticks it.
     */
    private void bindRow(View row, McCheckBox checkbox, SelectedItem item, Runnable open) {
        SearchEnv env = env();
        // Ticks appear only when the search both picks and allows several picks; otherwise the
        // checkbox is hidden.
        boolean ticks = env.selectable() && env.isMultiple();
        checkbox.setVisibility(ticks ? View.VISIBLE : View.GONE);
        if (ticks) {
            env.setCheckBoxCanChooseOwn(checkbox, item);
        }
        // The checkbox forwards its clicks to the row, so both taps go through the single handler
        // below.
        checkbox.setOnClickListener(v -> row.performClick());
        row.setOnClickListener(v -> {
            if (!env.selectable()) {
                open.run();
            } else if (env.checkSelected(item)) {
                if (!ticks) {
                    env.setResult(item);
                } else if (env.getSelectedItemSet().contains(item)) {
                    checkbox.setChecked(false);
                    env.removeSelected(item);
                } else {
                    checkbox.setChecked(true);
                    env.addSelected(item);
                }
            }
        });
    }

    private CharSequence marked(Context context, String name) {
        // Highlights the host's keyword as it is at bind time, in colour A06.
        return StringUtils.setKeywordColor(context, name, env().getKeyword(), com.branoro.wrap.R.color.A06);
    }

    private static class Holder extends RecyclerView.ViewHolder {
        /**
         * Kept so onBindViewHolder can tell the row kind from the binding's class.
         */
        final ViewBinding binding;

        Holder(ViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object row = rows.get(position);
            // Returns 0 for titles, 1 for people and 2 for departments. Every other row gets 3 and
            // is bound as a TeamInfo.
            return row instanceof Integer ? 0 : row instanceof OrganizationUser ? 1 : row instanceof OrganizationDepart ? 2 : 3;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new Holder(viewType == 0 ? PSearchRecyclerItemCategoryTitleBinding.inflate(inflater, parent, false)
                    : viewType == 1 ? PSearchRecyclerItemContactsBinding.inflate(inflater, parent, false)
                    : viewType == 2 ? PSearchRecyclerItemDeptBinding.inflate(inflater, parent, false)
                    : PSearchRecyclerItemGroupBinding.inflate(inflater, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Object row = rows.get(position);
            Context context = holder.itemView.getContext();
            if (holder.binding instanceof PSearchRecyclerItemCategoryTitleBinding) {
                ((PSearchRecyclerItemCategoryTitleBinding) holder.binding).titleText.setText((Integer) row);
            } else if (holder.binding instanceof PSearchRecyclerItemContactsBinding) {
                PSearchRecyclerItemContactsBinding binding = (PSearchRecyclerItemContactsBinding) holder.binding;
                OrganizationUser user = (OrganizationUser) row;
                binding.nameText.setText(marked(context, OrgUtils.getShowName(user)));
                OrgUtils.setShowSubtitle(binding.descriptionText, user, OrgUtils.DisplayField.DepartmentName, OrgUtils.DisplayField.PositionName);
                GlideUtil.loadContactHead(binding.avatarImage, user, null);
                // The call button is hidden in multiple-pick mode.
                binding.callImage.setVisibility(env().isMultiple() ? View.GONE : View.VISIBLE);
                binding.callImage.setOnClickListener(v -> SearchEnv.call(OrgSearchFragment.this, user));
                // Opening the person's card passes uid, appkey and deptId as extras.
                bindRow(holder.itemView, binding.checkBox, new UserSelectedItem(user), () -> startActivity(new Intent(context, V5VCardActivity.class)
                        .putExtra("uid", user.getUid()).putExtra("appkey", user.getAppkey()).putExtra("deptId", user.getDeptId())));
            } else if (holder.binding instanceof PSearchRecyclerItemDeptBinding) {
                PSearchRecyclerItemDeptBinding binding = (PSearchRecyclerItemDeptBinding) holder.binding;
                OrganizationDepart depart = (OrganizationDepart) row;
                binding.name.setText(marked(context, depart.getName()));
                bindRow(holder.itemView, binding.checkbox, new DeptSelectedItem(depart), () -> OrganizationActivity.start(context, depart.getDeptId()));
            } else {
                PSearchRecyclerItemGroupBinding binding = (PSearchRecyclerItemGroupBinding) holder.binding;
                TeamInfo team = (TeamInfo) row;
                binding.name.setText(marked(context, team.getName()));
                // Appends the member count in brackets, so a group named Design with 12 members
                // reads "Design(12)".
                binding.name.append(String.format(Locale.getDefault(), "(%d)", team.getMember_num()));
                binding.description.setVisibility(View.GONE);
                GlideUtil.loadGroupHead(binding.avatar, team);
                // The group becomes a session whose sid and uid are both its team id, tagged with
                // its TeamInfo, so that the SessionSelectedItem a pick returns describes it.
                IMSession session = IMSession.builder().sid(team.getTeam_id()).uid(team.getTeam_id()).name(team.getName()).build();
                session.setTag(team);
                // Opening goes to the group's chat with its team id, name and app key.
                bindRow(holder.itemView, binding.checkbox, new SessionSelectedItem(session), () -> V5ChatActivity.intent(context)
                        .sid(team.getTeam_id()).uid(team.getTeam_id()).name(team.getName()).appkey(team.getApp_key()).start());
            }
        }
    }
}
