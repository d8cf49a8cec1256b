/*
 * Lists the user's groups and keeps that list current. onViewCreated connects the RecyclerView to
 * the fragment's one adapter, registers a team listener tied to the view's lifecycle, and loads
 * once. Each team event after that calls load again. load runs the team search off the main thread
 * and gives the result to the adapter, which replaces its whole list.
 */
package com.drarezo.session.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.base.BaseFragment;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.session.chat.V5ChatActivity;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.im.sdk.manager.TeamManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The groups the user belongs to, as the IM server lists them; a tap opens the group's chat. The
 * list reloads when a group is created, changed, left or dismissed.
 */
public class GroupFragment extends BaseFragment {
    /**
     * The fragment owns one adapter. A view rebuilt after a back-stack return reuses it and shows
     * its last list until the next load replaces it.
     */
    private final GroupAdapter adapter = new GroupAdapter();

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_session_fragment_group, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.group_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        // The listener is bound to the view's lifecycle, not the fragment's, so it stops when the
        // view is destroyed. Each callback reloads the whole list rather than changing one row.
        MIMClient.listener(new TeamListener() {
            @Override
            public void created(TeamInfo teamInfo) {
                load();
            }

            @Override
            public void infoChange(TeamInfo teamInfo) {
                load();
            }

            @Override
            public void quit(String teamId, String account, String name, String appKey) {
                load();
            }

            @Override
            public void dismissed(String operator, String operatorName, String teamId, String appKey) {
                load();
            }
        }).lifecycle(getViewLifecycleOwner().getLifecycle()).register();
        // This is the first load; without it the list stays empty until a team event arrives.
        load();
    }

    private void load() {
        // The search runs on an io thread and the result is handled on the main thread. On error,
        // MLog records it and the adapter keeps the rows it already had.
        Observable.fromCallable(() -> TeamManager.getInstance().searchOwnTeam(""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(adapter::setData, MLog::e);
    }

    private static class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.Holder> {
        private final List<TeamInfo> teams = new ArrayList<>();

        /**
         * The new list replaces the old one rather than merging with it, so a group missing from
         * the result loses its row. An empty result clears every row.
         */
        void setData(List<TeamInfo> list) {
            teams.clear();
            teams.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            TeamInfo team = teams.get(position);
            // A group named "Design" with 12 members shows as "Design(12)". The number is
            // formatted in the default locale.
            holder.name.setText(String.format(Locale.getDefault(), "%s(%d)", team.getName(), team.getMember_num()));
            // The click keeps the team that was bound here. The team id is passed as both the sid
            // and the uid of the chat.
            holder.itemView.setOnClickListener(v -> V5ChatActivity.intent(v.getContext())
                    .sid(team.getTeam_id())
                    .uid(team.getTeam_id())
                    .name(team.getName())
                    .appkey(team.getApp_key())
                    .start());
        }

        @Override
        public int getItemCount() {
            return teams.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView name;

            Holder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.group_name);
            }
        }
    }
}
