/*
 * Reads a mail folder into a swipeable list and sends flag and delete actions back to the server.
 * refresh asks MessagingController.openFolder for the folder, and showMessages then reads the
 * stored copy from the account's LocalStore, sorts it and hands it to the adapter. Taps and the
 * bottom bar go through change or delete into onServer, which works on the remote folder off the
 * main thread and calls refresh when it succeeds. The adapter and the click handlers share two
 * pieces of state, editMode and the selected UIDs. The view-dependent calls only work after
 * onAttach has set the host and onViewCreated has set the views.
 */
package com.drarezo.mail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drarezo.base.BaseFragment;
import com.drarezo.log.MLog;
import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.ActivityListener;
import com.drarezo.mail.activity.FolderInfoHolder;
import com.drarezo.mail.activity.MessageViewActivity;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.mail.mailstore.LocalFolder;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McEmptyLayout;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.internet.MimeMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.core.mail.message.MessageReference;
import app.core.mail.message.compose.DraftLauncher;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import mail.core.sdk.controller.MessagingController;

/**
 * One folder of a generic (IMAP) mailbox as a list: its first page is read from the server
 * (MessagingController.openFolder), newest first. A tap opens a mail (a draft in the compose
 * screen); a long press starts the edit mode, where taps select mails and the bottom bar marks
 * them read or deletes them; a row swiped left offers the same for that mail alone. The host
 * (MessageListFragmentListener) is told the folder's unread count, the edit mode and the
 * selection count.
 */
public class NewMessageListFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onViewCreated; the account is passed as
     * a Serializable.
     */
    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_FOLDER = "folder";
    /** The request code whose RESULT_OK makes NewMessageList refresh the list. */
    private static final int REQUEST_VIEW = 10001;

    /**
     * The screen that hosts the list.
     */
    public interface MessageListFragmentListener {
        /**
         * refresh hands folder-open failures on to this listener.
         */
        ActivityListener getActivityListener();

        void enableActionBarProgress(boolean enable);

        /**
         * Requested on a long press when not in edit mode; editMode itself changes only through
         * setEditMode, so the host has to call it back.
         */
        void inEditMode();

        /**
         * Requested after a server action succeeds while in edit mode.
         */
        void exitEditMode();

        /**
         * Gets the number of selected UIDs after each toggle, and 0 whenever setEditMode clears
         * the selection.
         */
        void updateSelectTitle(int selectCount);

        /**
         * name is the folder's display name from FolderInfoHolder; unread is the LocalFolder's
         * count, sent after each successful showMessages.
         */
        void updateUnreadCount(String name, int unread);
    }

    private Account account;
    private String folderName;
    private MessageListFragmentListener listener;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private View bottomBar;
    /**
     * Read by every row: when true, the checkbox shows and the swipe actions are gone.
     */
    private boolean editMode;
    /**
     * Holds UIDs rather than positions, so selectedMessages can match them against whatever list
     * is shown now; only setEditMode clears it.
     */
    private final Set<String> selected = new HashSet<>();
    /**
     * Gives month-day and 24-hour time with no year, in the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    private final BaseQuickAdapter<Message, BaseViewHolder> adapter = new BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_exchange_mail) {
        @Override
        protected void convert(@NonNull BaseViewHolder holder, Message item) {
            // Sets the content pane to the full screen width, which pushes the row's action
            // buttons past the right edge until the row is scrolled.
            holder.getView(R.id.ll_content_lay).getLayoutParams().width = getContext().getResources().getDisplayMetrics().widthPixels;
            // A recycled view may still be scrolled open from another mail, so it is reset to
            // closed.
            holder.itemView.scrollTo(0, 0);
            // The list must hold only MimeMessage instances, since this cast, like the one in
            // showMessages's comparator, fails on any other kind.
            MimeMessage message = (MimeMessage) item;
            Address[] from = message.getFrom();
            ((CheckBox) holder.getView(R.id.checkbox)).setChecked(selected.contains(item.getUid()));
            // Action labels follow the current flags: a SEEN mail offers "mark unread" and a
            // FLAGGED one offers "unflag". The sender falls back from the display name to the
            // address, and to "" when there is no From. A null sent date leaves the date blank.
            holder.setGone(R.id.checkbox, !editMode)
                    .setGone(R.id.action_read, editMode)
                    .setGone(R.id.action_flag, editMode)
                    .setGone(R.id.action_delete, editMode)
                    .setText(R.id.action_read, item.isSet(Flag.SEEN) ? R.string.mail_list_action_mark_unread : R.string.mail_list_action_mark_read)
                    .setText(R.id.action_flag, item.isSet(Flag.FLAGGED) ? R.string.mail_list_action_unflag : R.string.mail_list_action_flag)
                    .setVisible(R.id.iv_unread, !item.isSet(Flag.SEEN))
                    .setGone(R.id.iv_flag, !item.isSet(Flag.FLAGGED))
                    .setGone(R.id.iv_attachment, message.getAttachments().isEmpty())
                    .setGone(R.id.tv_preview, true)
                    .setText(R.id.tv_sender, from.length == 0 ? "" : TextUtils.isEmpty(from[0].getPersonal()) ? from[0].getAddress() : from[0].getPersonal())
                    .setText(R.id.tv_date, message.getSentDate() == null ? "" : dateFormat.format(message.getSentDate()))
                    .setText(R.id.tv_subject, item.getSubject());
        }
    };

    public static NewMessageListFragment newInstance(Account account, String folderName) {
        NewMessageListFragment fragment = new NewMessageListFragment();
        Bundle args = new Bundle();
        // The account has to be Serializable to go into the arguments.
        args.putSerializable(ARG_ACCOUNT, account);
        args.putString(ARG_FOLDER, folderName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement MessageListFragmentListener, or this cast throws when
        // the fragment is attached.
        listener = (MessageListFragmentListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_message_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read only here, so account and folderName stay null until the view
        // exists.
        account = (Account) requireArguments().getSerializable(ARG_ACCOUNT);
        folderName = requireArguments().getString(ARG_FOLDER);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        recyclerView = view.findViewById(R.id.rv_list);
        bottomBar = view.findViewById(R.id.ll_list_bottom_lay);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        McEmptyLayout emptyLayout = new McEmptyLayout(requireContext());
        emptyLayout.setStateAppearance(0, getString(R.string.mail_list_no_data));
        // The adapter shows this view in place of rows while its data is empty.
        adapter.setEmptyView(emptyLayout);
        // Clicks are registered per child view, so the handler below tells them apart by view id;
        // ll_content_lay is the row body.
        adapter.addChildClickViewIds(R.id.ll_content_lay, R.id.checkbox, R.id.action_read, R.id.action_flag, R.id.action_delete);
        adapter.addChildLongClickViewIds(R.id.ll_content_lay);
        // The swipe actions are checked first and act on that one mail. A click on the row body
        // toggles the selection in edit mode and opens the mail otherwise.
        adapter.setOnItemChildClickListener((a, v, position) -> {
            Message message = adapter.getData().get(position);
            if (v.getId() == R.id.action_read) {
                change(Collections.singletonList(message), Flag.SEEN, !message.isSet(Flag.SEEN));
            } else if (v.getId() == R.id.action_flag) {
                change(Collections.singletonList(message), Flag.FLAGGED, !message.isSet(Flag.FLAGGED));
            } else if (v.getId() == R.id.action_delete) {
                delete(Collections.singletonList(message));
            } else if (editMode) {
                // remove returns false when the UID was absent, so this one call toggles it:
                // absent is added, present is dropped.
                if (!selected.remove(message.getUid())) {
                    selected.add(message.getUid());
                }
                // position counts data items only, while the adapter's positions include header
                // rows, so the header count is added. For example, with one header, data item 3 is
                // adapter item 4.
                adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                listener.updateSelectTitle(selected.size());
            } else {
                open(message, position);
            }
        });
        adapter.setOnItemChildLongClickListener((a, v, position) -> {
            if (!editMode) {
                listener.inEditMode();
            }
            // Returning true consumes the long press so it doesn't also fire a click.
            return true;
        });
        // The bottom bar acts on the current selection; an empty selection does nothing because
        // onServer returns early.
        view.findViewById(R.id.tv_list_read).setOnClickListener(v -> change(selectedMessages(), Flag.SEEN, true));
        view.findViewById(R.id.tv_list_delete).setOnClickListener(v -> delete(selectedMessages()));
        swipeLayout.setOnRefreshListener(this::refresh);
        // Loads the list once when the view is created; after that, only a pull-to-refresh or a
        // finished server action reloads it.
        refresh();
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Both directions clear the selection and redraw every row, since each row's checkbox and
     * actions depend on editMode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selected.clear();
        // Null before onViewCreated; only the bar's visibility step is skipped then.
        if (bottomBar != null) {
            bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        adapter.notifyDataSetChanged();
        listener.updateSelectTitle(0);
    }

    public boolean isMailListEmpty() {
        return adapter.getData().isEmpty();
    }

    /**
     * Closes a row whose actions were swiped open.
     */
    public void closeMailListItem() {
        // Only attached child views can be scrolled open; recycled ones are reset in convert.
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                recyclerView.getChildAt(i).scrollTo(0, 0);
            }
        }
    }

    /**
     * Reads the folder's first page from the server again.
     */
    public void refresh() {
        // Before onViewCreated there are no views to show a result in, so nothing is requested.
        if (swipeLayout == null) {
            return;
        }
        swipeLayout.setRefreshing(true);
        listener.enableActionBarProgress(true);
        ActivityListener activityListener = listener.getActivityListener();
        // Only listFoldersFailed is overridden here; showMessages is passed as the last argument
        // and reads the result from the LocalStore instead of taking it as a parameter.
        MessagingController.getInstance(requireContext()).openFolder(account, folderName, new MessagingListener() {
            @Override
            public void listFoldersFailed(Account account, String message) {
                stopLoading();
                activityListener.listFoldersFailed(account, message);
            }
        }, this::showMessages);
    }

    private void showMessages() {
        // The callback can arrive after the view has been destroyed; then nothing is touched.
        if (getView() == null) {
            return;
        }
        stopLoading();
        try {
            // Reads the copy of the folder held in memory, not the server.
            LocalFolder folder = account.getLocalStore().getFolder(folderName);
            List<Message> messages = new ArrayList<>(folder.getMessages());
            // Sorts newest first, with a null sent date counted as 0 so undated mails go last. For
            // example, times 5, null and 9 come out as 9, 5, null.
            Collections.sort(messages, (a, b) -> {
                long ta = ((MimeMessage) a).getSentDate() == null ? 0 : ((MimeMessage) a).getSentDate().getTime();
                long tb = ((MimeMessage) b).getSentDate() == null ? 0 : ((MimeMessage) b).getSentDate().getTime();
                return Long.compare(tb, ta);
            });
            // Replaces the whole list, which also resets any swiped row or selection highlight.
            adapter.setNewInstance(messages);
            listener.updateUnreadCount(FolderInfoHolder.getDisplayName(requireContext(), account, folderName), folder.getUnreadMessageCount());
        } catch (Exception e) {
            // A failure leaves the previous list on screen and is only logged.
            MLog.e(e);
        }
    }

    private void stopLoading() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        listener.enableActionBarProgress(false);
    }

    /**
     * Walks the shown list rather than the set, so the result follows list order and leaves out
     * UIDs that are no longer listed.
     */
    private List<Message> selectedMessages() {
        List<Message> messages = new ArrayList<>();
        for (Message message : adapter.getData()) {
            if (selected.contains(message.getUid())) {
                messages.add(message);
            }
        }
        return messages;
    }

    private void open(Message message, int position) {
        // The reference carries the row's position; its two nulls are passed as they stand.
        MessageReference reference = new MessageReference(account.getUuid(), folderName, message.getUid(), null, null, position);
        // Drafts are recognised by folder name and reopen in the compose screen instead of the
        // viewer.
        if (TextUtils.equals(folderName, account.getDraftsFolderName())) {
            DraftLauncher.openDraft(requireContext(), reference);
        } else {
            // the mailbox reads the folder again when the mail comes back read or deleted
            requireActivity().startActivityForResult(MessageViewActivity.intent(requireContext(), reference, 0), REQUEST_VIEW);
        }
    }

    private void change(List<Message> messages, Flag flag, boolean value) {
        // Sets the one flag to value on every given mail, e.g. SEEN true for "mark read".
        onServer(messages, folder -> folder.setFlags(messages, EnumSet.of(flag), value));
    }

    private void delete(List<Message> messages) {
        // Passes the account's trash folder name along with the mails to delete.
        onServer(messages, folder -> folder.delete(messages, account.getTrashFolderName()));
    }

    /**
     * Like a Runnable that may throw, so any error reaches the Completable's error handler.
     */
    private interface FolderWork {
        void run(Folder<?> folder) throws Exception;
    }

    /**
     * Runs the work on the folder on the server, then leaves the edit mode and reads the list
     * again.
     */
    private void onServer(List<Message> messages, FolderWork work) {
        // An empty list makes no server call, so edit mode stays on and nothing is reloaded.
        if (messages.isEmpty()) {
            return;
        }
        // Runs on an io thread and reports on the main thread, bound to this fragment's lifecycle
        // through BaseFragment; each call opens its own read-write folder.
        Completable.fromAction(() -> {
                    Folder<?> folder = account.getRemoteStore().getFolder(folderName);
                    folder.open(Folder.OPEN_MODE_RW);
                    try {
                        work.run(folder);
                    } finally {
                        // Closes the folder even when the work throws; the error still goes on to
                        // the error handler.
                        folder.close();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(() -> {
                    // Leaves edit mode only if it is on, then reloads so the list shows the new
                    // flags or no longer shows deleted mails.
                    if (editMode) {
                        listener.exitEditMode();
                    }
                    refresh();
                }, e -> {
                    // On failure the list is not reloaded and edit mode stays on.
                    MLog.e(e);
                    ToastUtils.showShort(requireContext(), R.string.meiclound_mail_server_error);
                });
    }
}
