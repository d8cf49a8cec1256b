/*
 * Lists one chat's local messages of one kind in a plain two-line list. newInstance stores the tab
 * position alongside the caller's extras, which must carry the chat's "sid". onCreateView picks
 * the message subtype from the position and runs the query once on an io thread. On the main
 * thread it swaps the results into the shared messages list and tells the adapter. The adapter
 * reads that same list for its count and rows, so the list is only changed on the main thread.
 */
package com.drarezo.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.base.BaseFragment;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.session.activity.ChatFileActivity;
import com.drarezo.util.TimeUtil;

import app.data.manager.MessageDao;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of SearchFileAndVideoActivity: the chat's images (position 0) or videos (1) kept on
 * this device, newest first, each with its sender and time; or (2, RoamingFileActivity) its
 * files, each with its name. A tap opens the file (ChatFileActivity).
 */
public class FVListFragment extends BaseFragment {
    /**
     * find fills the two arguments after sId with the numeric value of the subtype's parent type
     * and the subtype's own value. Deleted and hidden messages are excluded, and rows come newest
     * first.
     */
    private static final String QUERY = "SELECT * FROM Message WHERE sId = ? AND type = ? AND subType = ? "
            + "AND msgIsDeleted = 0 AND visible = 1 ORDER BY timestamp DESC";

    /** The position of the files' list (RoamingFileActivity). */
    public static final int POSITION_FILES = 2;

    /**
     * Filled only on the main thread from the query's result, so the list shows nothing until the
     * query returns.
     */
    private final List<IMMessage> messages = new ArrayList<>();

    public static Fragment newInstance(int position, Bundle extras) {
        // Copies extras into a fresh Bundle, so adding "position" leaves the caller's bundle
        // untouched. Null extras give a bundle with no "sid".
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putInt("position", position);
        FVListFragment fragment = new FVListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        boolean files = requireArguments().getInt("position") == POSITION_FILES;
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                IMMessage message = messages.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(files ? ImMessageFileHelper.elementFile(message).fName : message.getFName());
                holder.itemView.setOnClickListener(v -> startActivity(new Intent(v.getContext(), ChatFileActivity.class)
                        .putExtra(ChatFileActivity.EXTRA_MESSAGE, message)));
                ((TextView) holder.itemView.findViewById(android.R.id.text2))
                        .setText(TimeUtil.transformMessageTime2(holder.itemView.getContext(), message.getMillisTimestamp()));
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        };
        list.setAdapter(adapter);
        // Position 0 gives images and POSITION_FILES gives the rich-text subtype. Any other
        // position, such as 1, gives videos.
        MessageType.SubType subType = requireArguments().getInt("position") == 0 ? MessageType.SubType.MESSAGE_CHAT_IMAGE
                : files ? MessageType.SubType.MESSAGE_CHAT_RICHTEXT : MessageType.SubType.MESSAGE_CHAT_VIDEO;
        String sid = requireArguments().getString("sid");
        Observable.fromCallable(() -> find(sid, subType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(found -> {
                    // Replaces rather than appends, so a recreated view, which queries again,
                    // shows a single copy of the results.
                    messages.clear();
                    messages.addAll(found);
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace);
        return list;
    }

    private static List<IMMessage> find(String sid, MessageType.SubType subType) {
        List<IMMessage> found = new ArrayList<>();
        // The order of these values must match the three placeholders in QUERY: sid, then the type
        // value, then the subtype value.
        String[] args = {sid, String.valueOf(subType.getType().getValue()), String.valueOf(subType.getValue())};
        for (IMRawColumn row : MessageDao.getInstance().query(QUERY, args)) {
            IMMessage message = new IMMessage();
            // Each raw row is parsed into a new IMMessage, and found keeps the query's
            // newest-first order.
            MessageDao.getInstance().parse(row, message);
            found.add(message);
        }
        return found;
    }
}
