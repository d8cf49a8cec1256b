/*
 * Lists the members of one group chat for picking. newInstance keeps sid and hasGroupAssistant in
 * the arguments, and doOnViewCreated sets up a RecyclerView over the members list. fetchData, run
 * once by McChooseFragment when the list is first shown, loads the members on the io scheduler and
 * replaces the list on the main thread. A tap on a row goes only to the listener set with
 * setOnMemberItemClickListener; with none set, taps do nothing. Notices of changed picks redraw
 * the whole list.
 */
package com.drarezo.contacts.choose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.contacts.adapter.OnItemClickListener;
import com.drarezo.contacts.choose.item.MemberSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.log.MLog;
import com.drarezo.session.bean.MemberUserLiveData;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The members of a group chat (sid), the group assistant among them when asked, sorted as the
 * group's member list is; a tap hands the member to the member listener.
 */
public class GroupMemberFragment extends McChooseFragment {
    private static final String ARG_SID = "sid";
    private static final String ARG_HAS_GROUP_ASSISTANT = "hasGroupAssistant";

    /**
     * Changed only in fetchData's success callback on the main thread; the adapter reads it
     * directly by position.
     */
    private final List<MemberSelectedItem> members = new ArrayList<>();
    private OnItemClickListener<MemberSelectedItem> onMemberItemClickListener;
    private RecyclerView.Adapter<MemberHolder> adapter;

    public static GroupMemberFragment newInstance(String sid, boolean hasGroupAssistant) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SID, sid);
        arguments.putBoolean(ARG_HAS_GROUP_ASSISTANT, hasGroupAssistant);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setOnMemberItemClickListener(OnItemClickListener<MemberSelectedItem> listener) {
        onMemberItemClickListener = listener;
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view from an earlier createView, so the list set up once in doOnViewCreated
        // is still there when the view is shown again.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.p_contacts_fragment_group_member, container, false);
        }
        return fragmentView;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.doOnViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.member_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row shows an avatar and a name; the click listener is set on every bind because
        // holders are reused for other members.
        adapter = new RecyclerView.Adapter<MemberHolder>() {
            @NonNull
            @Override
            public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new MemberHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.p_contacts_recycle_item_single_chat, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
                MemberSelectedItem item = members.get(position);
                GlideUtil.createContactHead(holder.avatar, item.avatarKey(), item.appkey());
                holder.name.setText(item.name());
                holder.itemView.setOnClickListener(v -> {
                    if (onMemberItemClickListener != null) {
                        // The listener is read at click time, so one set after binding still gets
                        // the taps.
                        onMemberItemClickListener.onItemClick(holder, item);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return members.size();
            }
        };
        list.setAdapter(adapter);
    }

    @Override
    public void fetchData() {
        Bundle arguments = requireArguments();
        // Fetched on the io scheduler, with showLoading on subscribe; the result comes on the main
        // thread and is dropped once the lifecycle binding ends.
        MemberUserLiveData.fetch(requireContext(), arguments.getString(ARG_SID), true, false,
                        arguments.getBoolean(ARG_HAS_GROUP_ASSISTANT))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(list -> {
                    hideTipsDialog();
                    // Replaces the members rather than appending, so the rows always match the
                    // latest fetch.
                    members.clear();
                    members.addAll(list);
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    // On failure the loading tip is hidden and the error is only logged; the list
                    // keeps what it had.
                    hideTipsDialog();
                    MLog.e(throwable);
                });
    }

    @Override
    public void notifyItemChange(@NonNull SelectedItem item) {
        // adapter is null until doOnViewCreated has run, so a change before then is ignored;
        // otherwise the whole list is redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMultiMode(boolean enable) {
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        MemberHolder(View itemView) {
            super(itemView);
            // Ids come from the shared widget resources, matching the single-chat row layout
            // inflated in onCreateViewHolder.
            avatar = itemView.findViewById(com.branoro.wrap.R.id.avatar);
            name = itemView.findViewById(com.branoro.wrap.R.id.name);
        }
    }
}
