/*
 * onCreate checks the reference's account, sets the title and the click handlers, and calls
 * load(). load() reads the mail on an io thread, and show() fills the header views, the attachment
 * list and the WebView. The loaded mail is kept in a field that the sender tap and delete() rely
 * on; both do nothing until it has arrived. Attachment rows and openAttachment share the adapter's
 * data by position. size() looks Exchange attachments up in MailSDK.messageCache by the mail's
 * uid.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drarezo.log.MLog;
import com.drarezo.mail.Account;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.R;
import com.drarezo.mail.controller.NewAttachmentController;
import com.drarezo.mail.provider.AttachmentTempFileProvider;
import com.drarezo.util.ToastUtils;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.internet.MessageExtractor;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.internet.MimeUtility;
import com.melletix.k9.mail.internet.TextBody;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;
import com.melletix.k9.mail.store.exchange.model.ExMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.mail.AccountManager;
import app.core.mail.attachment.AttachmentViewInfo;
import app.core.mail.message.MessageReference;
import app.core.mail.message.compose.DraftLauncher;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import mail.core.sdk.controller.MessagingController;

/**
 * Shows one mail, read from the server (which marks it read): subject, sender (a tap shows all
 * the addresses), recipients, date, its attachments (a tap opens the attachment screen) and its
 * text. It answers, answers all, forwards (the compose screen) and deletes (to the trash). The
 * title is the folder's name with the unread count the list handed over.
 */
public class MessageViewActivity extends BaseMailActivity {
    /**
     * intent() writes these extras and onCreate reads them.
     */
    private static final String EXTRA_REFERENCE = "message_reference";
    private static final String EXTRA_UNREAD = "unread_count";

    private MessageReference reference;
    private Account account;
    private MimeMessage message;
    /**
     * Each row shows the file name, two spaces and the size as the system formats it, for example
     * 'report.pdf  1.2 MB'. show() replaces the whole list.
     */
    private final BaseQuickAdapter<Part, BaseViewHolder> attachments = new BaseQuickAdapter<Part, BaseViewHolder>(R.layout.item_mail_text_row) {
        @Override
        protected void convert(@NonNull BaseViewHolder holder, Part item) {
            holder.setText(R.id.tv_row, fileName(item) + "  " + Formatter.formatFileSize(getContext(), size(item)));
        }
    };

    public static void start(Context context, MessageReference reference, int unreadCount) {
        context.startActivity(intent(context, reference, unreadCount));
    }

    /**
     * The screen's intent; started for a result, it answers RESULT_OK once the mail was read or
     * deleted (the list then reads its folder again).
     */
    public static Intent intent(Context context, MessageReference reference, int unreadCount) {
        Intent intent = new Intent(context, MessageViewActivity.class);
        intent.putExtra(EXTRA_REFERENCE, reference);
        intent.putExtra(EXTRA_UNREAD, unreadCount);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_view);
        reference = (MessageReference) getIntent().getSerializableExtra(EXTRA_REFERENCE);
        // A missing reference and an unknown account both end here with the load-failed toast.
        account = reference == null ? null : AccountManager.getInstance(this).getAccount(reference.getAccountUuid());
        if (account == null) {
            ToastUtils.showShort(this, R.string.mail_load_failed);
            finish();
            return;
        }
        String folder = FolderInfoHolder.getDisplayName(this, account, reference.getFolderName());
        int unread = getIntent().getIntExtra(EXTRA_UNREAD, 0);
        // For example, 'Inbox' with 3 unread gives the message_list_bar_title text filled with
        // both values. A count of 0, or a missing extra, shows the folder name alone.
        setToolbarTitle(unread > 0 ? getString(R.string.message_list_bar_title, folder, unread) : folder);
        RecyclerView attachmentList = findViewById(R.id.rv_attachments);
        attachmentList.setLayoutManager(new LinearLayoutManager(this));
        attachmentList.setAdapter(attachments);
        attachments.setOnItemClickListener((adapter, view, position) -> openAttachment(position));
        findViewById(R.id.tv_from).setOnClickListener(v -> {
            // Taps before the mail has loaded are ignored.
            if (message != null) {
                AddressListActivity.start(this, message.getFrom(), message.getRecipients(Message.RecipientType.TO),
                        message.getRecipients(Message.RecipientType.CC), message.getRecipients(Message.RecipientType.BCC));
            }
        });
        // These pass only the reference; the compose screen loads the mail itself.
        findViewById(R.id.tv_reply).setOnClickListener(v -> DraftLauncher.reply(this, reference, false));
        findViewById(R.id.tv_reply_all).setOnClickListener(v -> DraftLauncher.reply(this, reference, true));
        findViewById(R.id.tv_forward).setOnClickListener(v -> DraftLauncher.forward(this, reference));
        findViewById(R.id.tv_delete).setOnClickListener(v -> delete());
        load();
    }

    private void load() {
        showLoading();
        // Runs on an io thread. The result and any error come back on the main thread and are
        // dropped once the activity is destroyed.
        Single.fromCallable(() -> MessagingController.getInstance(this).loadMessage(account, reference.getFolderName(), reference.getUid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this::show, e -> {
                    MLog.e(e);
                    hideTipsDialog();
                    ToastUtils.showShort(this, R.string.mail_load_failed);
                });
    }

    private void show(MimeMessage loaded) {
        hideTipsDialog();
        // Set as soon as the mail arrives, because reading it marks it read on the server. It
        // stays set even if the user leaves without acting.
        setResult(RESULT_OK);
        message = loaded;
        ((TextView) findViewById(R.id.tv_subject)).setText(loaded.getSubject());
        ((TextView) findViewById(R.id.tv_from)).setText(join(loaded.getFrom()));
        ((TextView) findViewById(R.id.tv_to)).setText(getString(R.string.mail_to_line, join(loaded.getRecipients(Message.RecipientType.TO))));
        ((TextView) findViewById(R.id.tv_date)).setText(loaded.getSentDate() == null ? "" : DateFormat.getDateTimeInstance().format(loaded.getSentDate()));
        List<Part> parts = new ArrayList<>();
        // Only the attachment parts are collected here; the body that is shown comes from the
        // server extra text, not from the parts.
        MessageExtractor.findViewablesAndAttachments(loaded, null, parts);
        attachments.setNewInstance(parts);
        // A null server text shows an empty page.
        String text = loaded.getServerExtra() == null ? "" : loaded.getServerExtra();
        // plain text is shown as it is written: escaped, with its line breaks
        String html = text.contains("<") && text.contains(">") ? text : TextUtils.htmlEncode(text).replace("\n", "<br>");
        ((WebView) findViewById(R.id.wv_body)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Joins with '; ' using each Address's own string form.
     */
    private static String join(Address[] addresses) {
        return TextUtils.join("; ", addresses);
    }

    private static String fileName(Part part) {
        // Reads the filename parameter of the disposition header; every part without one is called
        // 'attachment'.
        String name = MimeUtility.getHeaderParameter(part.getDisposition(), "filename");
        return name == null ? "attachment" : name;
    }

    /**
     * The attachment's size: its body's, or what the gateway told of an Exchange attachment.
     */
    private long size(Part part) {
        // A text body is measured by its data bytes. Any other body is matched by link against the
        // part's server extra text among the cached Exchange message's attachments. No cache, no
        // attachments or no match gives 0.
        if (part.getBody() instanceof TextBody) {
            return ((TextBody) part.getBody()).getData().length;
        }
        ExMessage cached = MailSDK.messageCache.get(reference.getUid());
        if (cached != null && cached.getAttachments() != null) {
            for (ExAttachment attachment : cached.getAttachments()) {
                if (TextUtils.equals(attachment.getLink(), part.getServerExtra())) {
                    return attachment.getSize();
                }
            }
        }
        return 0;
    }

    private void openAttachment(int position) {
        Part part = attachments.getData().get(position);
        String name = fileName(part);
        // the download's file: an Exchange attachment by its link, another by its mail and place
        String key = part.getServerExtra() != null ? part.getServerExtra() : reference.getUid() + "_" + position;
        // Characters other than letters, digits, '.', '_' and '-' become '_', so 'abc/1 2' turns
        // into 'abc_1_2'.
        Uri uri = NewAttachmentController.downloadUri(this, key.replaceAll("[^A-Za-z0-9._-]", "_"));
        java.io.File local = AttachmentTempFileProvider.getTempFileForUri(uri, name, this);
        // The attachment counts as already downloaded only when its temp file exists and is not
        // empty; a zero-length leftover counts as not downloaded.
        AttachmentViewInfo info = new AttachmentViewInfo(part, name, uri, size(part), local.exists() && local.length() > 0);
        NewAttachmentController.get(this).showAttachment(this, info);
    }

    /**
     * Moves the mail to the trash (deletes it in the trash) and closes.
     */
    private void delete() {
        // There is nothing to delete until load() has set the message.
        if (message == null) {
            return;
        }
        showLoading();
        Completable.fromAction(() -> {
                    Folder<?> folder = account.getRemoteStore().getFolder(reference.getFolderName());
                    // Opened read-write on an io thread and closed even when the delete throws;
                    // that error then reaches the toast below.
                    folder.open(Folder.OPEN_MODE_RW);
                    try {
                        folder.delete(Collections.singletonList(message), account.getTrashFolderName());
                    } finally {
                        folder.close();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(() -> {
                    hideTipsDialog();
                    setResult(RESULT_OK);
                    finish();
                }, e -> {
                    // On failure the screen stays open with the mail still shown.
                    MLog.e(e);
                    hideTipsDialog();
                    ToastUtils.showShort(this, R.string.meiclound_mail_server_error);
                });
    }
}
