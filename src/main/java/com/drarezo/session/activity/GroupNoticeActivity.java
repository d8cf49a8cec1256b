/*
 * Keeps a group chat's bulletin messages, read from the local MessageDao, in step on screen.
 * load() queries them off the main thread, fills NoticeAdapter, then marks each unread notice from
 * others as read both through ChatManagerProvider and in the DAO. Two MIMClient listeners are
 * registered against the activity's lifecycle, one of them reloading whenever a bulletin for this
 * sid arrives. Posting goes through TeamManager and reloads on success, and the role extra decides
 * whether the posting bar appears at all.
 */
package com.drarezo.session.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.im.client.chat.ChatManagerProvider;
import app.core.im.sdk.manager.TeamManager;
import app.data.manager.MessageDao;
import app.group.listeners.GroupNoticeUnreadListener;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A group's notices (bulletin messages of its chat), newest first; those not yet read here are
 * marked unread, and are read once shown. The owner and managers post new ones. The back button
 * shows the unread count of the user's chats (GroupNoticeUnreadListener).
 */
public class GroupNoticeActivity extends McBaseActivity {
    /**
     * Intent keys: sid names the chat, role the user's member role in it.
     */
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_ROLE = "role";

    private final NoticeAdapter adapter = new NoticeAdapter();
    private String sid;

    /**
     * The text change is posted to the UI thread, so callers on any thread may use it; a count of
     * 0 or less clears the label instead of showing 0.
     */
    public static void onUnreadCountChange(GroupNoticeActivity activity, int unreadCount) {
        activity.runOnUiThread(() -> {
            TextView back = activity.getNavigationButton();
            if (back != null) {
                back.setText(unreadCount > 0 ? String.valueOf(unreadCount) : "");
            }
        });
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_group_app_notice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_group_notice);
        sid = getIntent().getStringExtra(EXTRA_SID);
        String role = getIntent().getStringExtra(EXTRA_ROLE);
        RecyclerView list = findViewById(R.id.notice_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Only the exact owner or manager role strings show the bar; a missing role hides it.
        boolean canPost = Member.ROLE_OWNER.equals(role) || Member.ROLE_MANAGER.equals(role);
        findViewById(R.id.notice_edit_bar).setVisibility(canPost ? View.VISIBLE : View.GONE);
        EditText input = findViewById(R.id.notice_input);
        findViewById(R.id.notice_post).setOnClickListener(v -> post(input));
        MIMClient.listener(new GroupNoticeUnreadListener(this)).lifecycle(getLifecycle()).register();
        MIMClient.listener(new MessageListener() {
            @Override
            public void received(List<IMMessage> msg) {
                // At most one reload per batch: the first bulletin for this sid schedules load()
                // on the UI thread and the return skips the rest.
                for (IMMessage m : msg) {
                    if (TextUtils.equals(sid, m.getSId()) && m.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_BULLETIN) {
                        runOnUiThread(GroupNoticeActivity.this::load);
                        return;
                    }
                }
            }
        }).lifecycle(getLifecycle()).register();
        load();
    }

    private void load() {
        MessageType.SubType bulletin = MessageType.SubType.MESSAGE_CHAT_BULLETIN;
        // The DAO is queried by chat id plus the bulletin's type and subtype values, on the io
        // scheduler.
        Observable.fromCallable(() -> MessageDao.getInstance().queryBySubType(sid, bulletin.getType().getValue(), bulletin.getValue()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(notices -> {
                    adapter.setData(notices);
                    // Only notices from others that are still locally unread are marked; the
                    // adapter already holds the list, so rows are drawn with the state as queried.
                    Observable.fromIterable(notices).filter(n -> !n.isSender() && n.getIsLocalRead() == 0)
                            .observeOn(Schedulers.io())
                            .subscribe(n -> {
                                // Each notice is reported read with its sender name and app, then
                                // flagged read in the DAO by mid; errors are only logged.
                                ChatManagerProvider.instance().hasRead(n, n.getFName(), n.getfApp());
                                MessageDao.getInstance().setLocalRead(n.getMid());
                            }, MLog::e);
                }, MLog::e);
    }

    private void post(EditText input) {
        // Surrounding whitespace is dropped, and an empty result posts nothing.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // postNotice runs off the main thread and returns whether the notice was sent.
        Observable.fromCallable(() -> TeamManager.getInstance().postNotice(sid, text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(sent -> {
                    // On success the input is cleared and the list reloaded; a false result and an
                    // error both end in the same network toast.
                    if (sent) {
                        input.setText("");
                        load();
                    } else {
                        ToastUtils.showShort(getContext(), R.string.p_session_group_network_error);
                    }
                }, e -> ToastUtils.showShort(getContext(), R.string.p_session_group_network_error));
    }

    static class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.Holder> {
        private final List<IMMessage> notices = new ArrayList<>();

        /**
         * The given list is copied, so adding to or removing from it later does not reach the
         * rows.
         */
        void setData(List<IMMessage> data) {
            notices.clear();
            notices.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return notices.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_group_notice, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            IMMessage notice = notices.get(position);
            holder.text.setText(notice.getBody());
            // Sender name, two spaces, then the date and time in the default locale's format.
            holder.from.setText(notice.getFName() + "  " + DateFormat.getDateTimeInstance().format(new Date(notice.getTimestamp())));
            // Same rule as the marking in load(): the dot shows for notices from others still
            // unread locally.
            holder.unread.setVisibility(!notice.isSender() && notice.getIsLocalRead() == 0 ? View.VISIBLE : View.GONE);
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView text;
            final TextView from;
            final View unread;

            Holder(@NonNull View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.notice_text);
                from = itemView.findViewById(R.id.notice_from);
                unread = itemView.findViewById(R.id.notice_unread);
            }
        }
    }
}
