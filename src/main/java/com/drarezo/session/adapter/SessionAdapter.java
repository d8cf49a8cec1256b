/*
 * Joins header rows and sessions into one list. The first headerCount positions are header rows
 * whose holders come from the SessionHeaderAdapter, and each later position p shows sessions[p -
 * headerCount]. getItemCount, getItemViewType and onBindViewHolder all rely on that split, and
 * both setters redraw the whole list after a change. A tap on a session row hands the bound
 * session to the OnItemClickListener.
 */
package com.drarezo.session.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.util.TimeUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The session list: the header rows first (drawn by the SessionHeaderAdapter), then one row per
 * session with its name, latest message, time and unread count. The item count includes the
 * header rows, so a list without header rows counts as empty when it has no session.
 */
public class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SESSION = 0;
    private static final int TYPE_HEADER = 1;

    private final SessionHeaderAdapter headerAdapter;
    private final List<IMSession> sessions = new ArrayList<>();
    /**
     * Defaults to one header row. It is subtracted from each position in onBindViewHolder, so it
     * must match what getItemViewType reports.
     */
    private int headerCount = 1;
    private OnItemClickListener onItemClickListener;

    public SessionAdapter(SessionHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
    }

    /** How many header rows come before the sessions (1, or 0 for a list without header). */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
        notifyDataSetChanged();
    }

    public void setData(List<IMSession> list) {
        sessions.clear();
        sessions.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return headerCount + sessions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with headerCount 1, position 0 is the header and positions 1 onward are
        // sessions.
        return position < headerCount ? TYPE_HEADER : TYPE_SESSION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header adapter inflates and keeps the header view so it can hide it later.
            return headerAdapter.onCreateViewHolder(parent);
        }
        return new SessionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_session, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header holders are set up when they are created and need no binding here.
        if (!(holder instanceof SessionHolder)) {
            return;
        }
        SessionHolder row = (SessionHolder) holder;
        // Example: with one header row, position 3 shows sessions[2].
        IMSession session = sessions.get(position - headerCount);
        row.name.setText(TextUtils.isEmpty(session.getName()) ? session.getSid() : session.getName());
        if (session.getGroupId() != null) {
            // the group's default head
            GlideUtil.loadGroupHead(row.avatar, (String) null);
        } else {
            // A one-to-one row's head comes from the session's uid with the client's own app key.
            GlideUtil.createContactHead(row.avatar, session.getUid(), MIMClient.getAppKey());
        }
        row.content.setText(session.getLastBody());
        // A last time of 0 or less leaves the time empty.
        row.time.setText(session.getLast() > 0 ? TimeUtil.transformMessageTime2(row.itemView.getContext(), session.getLast()) : "");
        int unread = session.getUnread();
        row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Example: 0 unread hides the badge, 42 shows 42, and 150 shows 99+.
        row.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        row.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The listener receives the session captured when this row was bound.
                onItemClickListener.onItemClick(session);
            }
        });
    }

    static class SessionHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final TextView time;
        final TextView unread;

        SessionHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.session_avatar);
            name = itemView.findViewById(R.id.session_name);
            content = itemView.findViewById(R.id.session_content);
            time = itemView.findViewById(R.id.session_time);
            unread = itemView.findViewById(R.id.session_unread);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(IMSession session);
    }
}
