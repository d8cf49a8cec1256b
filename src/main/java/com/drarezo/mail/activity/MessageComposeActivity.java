/*
 * onCreate reads the account, reference and mode from the intent and sets MailSDK.composeInfo.
 * When a reference is given, it loads that mail on an io thread, and fill() copies the mail's
 * fields into the four edit boxes. build() turns the boxes back into a MimeMessage in a named
 * folder of the account's remote store. send() passes that message to MessagingController, and
 * save() appends it to the drafts folder off the main thread. Loads and saves are bound to the
 * activity's lifecycle, so results that arrive after it is destroyed are dropped.
 */
package com.drarezo.mail.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.drarezo.log.MLog;
import com.drarezo.mail.Account;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.R;
import com.drarezo.util.ToastUtils;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.internet.MimeHeader;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.exchange.ExchangeStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.core.mail.AccountManager;
import app.core.mail.message.MessageReference;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import mail.core.sdk.controller.MessagingController;

/**
 * Writes a mail of an account (DraftLauncher starts it): a new one (to given recipients, a
 * contact's from their card), a saved draft (read from the server and filled in), or an answer /
 * forward of a mail (its sender or all its addresses, its subject with "RE: " / "FW: " and its
 * text quoted). Send hands the mail to MessagingController (an answer or forward carries
 * In-Reply-To and Reply_Type, which the Exchange gateway's reply and forward calls need); "save
 * draft" stores it in the account's drafts folder.
 */
public class MessageComposeActivity extends BaseMailActivity {
    /**
     * Mode should be one of the MODE_ values. With a reference, a missing or unknown mode takes
     * the reply path in both fill() and build().
     */
    public static final String EXTRA_ACCOUNT = "account_uuid";
    public static final String EXTRA_REFERENCE = "message_reference";
    public static final String EXTRA_MODE = "compose_mode";
    /** A new mail's recipients (Address[], with their names). */
    public static final String EXTRA_TO = "to";
    public static final String MODE_DRAFT = "draft";
    public static final String MODE_REPLY = "reply";
    public static final String MODE_REPLY_ALL = "reply_all";
    public static final String MODE_FORWARD = "forward";

    private Account account;
    private MessageReference reference;
    private String mode;
    private MimeMessage original;
    /**
     * Starts empty rather than null, so named() can loop over it when no recipients were passed.
     */
    private Address[] given = new Address[0];
    private EditText to;
    private EditText cc;
    private EditText subject;
    private EditText body;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_compose);
        setToolbarTitle(R.string.mail_compose);
        account = AccountManager.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        if (account == null) {
            ToastUtils.showShort(this, R.string.mail_load_failed);
            finish();
            return;
        }
        reference = (MessageReference) getIntent().getSerializableExtra(EXTRA_REFERENCE);
        mode = getIntent().getStringExtra(EXTRA_MODE);
        to = findViewById(R.id.et_to);
        cc = findViewById(R.id.et_cc);
        subject = findViewById(R.id.et_subject);
        body = findViewById(R.id.et_body);
        // The instanceof check also rejects a missing extra, which leaves given empty and the To
        // box blank.
        if (getIntent().getSerializableExtra(EXTRA_TO) instanceof Address[]) {
            given = (Address[]) getIntent().getSerializableExtra(EXTRA_TO);
            to.setText(join(given));
        }
        findViewById(R.id.tv_send).setOnClickListener(v -> send());
        findViewById(R.id.tv_save_draft).setOnClickListener(v -> save());
        // Answer is true for reply, reply all, forward and any other non-draft mode, provided a
        // reference was given.
        boolean answer = reference != null && !MODE_DRAFT.equals(mode);
        // the draft this replaces (deleted once sent or saved again), the mail it answers
        MailSDK.composeInfo = new MailSDK.ComposeInfo(MODE_DRAFT.equals(mode) ? reference.getUid() : null,
                answer ? reference.getUid() : null, 1);
        // With no reference no load runs, and the boxes keep what EXTRA_TO filled in. With a
        // reference, the loading dialog stays until fill() or the error handler hides it.
        if (reference != null) {
            showLoading();
            Single.fromCallable(() -> MessagingController.getInstance(this).loadMessage(account, reference.getFolderName(), reference.getUid()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(this::fill, e -> {
                        MLog.e(e);
                        hideTipsDialog();
                        ToastUtils.showShort(this, R.string.mail_load_failed);
                    });
        }
    }

    /**
     * The text and the quote are built before branching, but a draft uses only the text and keeps
     * its own recipients and subject unchanged.
     */
    private void fill(MimeMessage message) {
        hideTipsDialog();
        original = message;
        // plain() converts HTML to text only when both '<' and '>' appear, so a body such as 'a <
        // b' stays as written.
        String text = plain(message.getServerExtra());
        String quote = getString(R.string.mail_quote_header, TextUtils.join("; ", message.getFrom()),
                message.getSentDate() == null ? "" : DateFormat.getDateTimeInstance().format(message.getSentDate())) + "\n" + text;
        String originalSubject = message.getSubject() == null ? "" : message.getSubject();
        if (MODE_DRAFT.equals(mode)) {
            to.setText(join(message.getRecipients(Message.RecipientType.TO)));
            cc.setText(join(message.getRecipients(Message.RecipientType.CC)));
            subject.setText(originalSubject);
            body.setText(text);
            return;
        }
        if (MODE_FORWARD.equals(mode)) {
            subject.setText(prefixed("FW: ", originalSubject));
        } else {
            // The sender always goes in To. For reply all, the other To and Cc addresses follow,
            // minus the account's own address.
            List<Address> answerTo = new ArrayList<>();
            Collections.addAll(answerTo, message.getFrom());
            List<Address> answerCc = new ArrayList<>();
            if (MODE_REPLY_ALL.equals(mode)) {
                addOthers(answerTo, message.getRecipients(Message.RecipientType.TO));
                addOthers(answerCc, message.getRecipients(Message.RecipientType.CC));
            }
            to.setText(join(answerTo.toArray(new Address[0])));
            cc.setText(join(answerCc.toArray(new Address[0])));
            subject.setText(prefixed("RE: ", originalSubject));
        }
        // Two empty lines go above the quote, which leaves room for the answer's own text.
        body.setText("\n\n" + quote);
    }

    /**
     * The addresses other than the account's own.
     */
    private void addOthers(List<Address> list, Address[] addresses) {
        for (Address address : addresses) {
            if (!address.getAddress().equalsIgnoreCase(account.getEmail())) {
                list.add(address);
            }
        }
    }

    /**
     * The check is case-insensitive, but the prefix is added exactly as given. For example, 're:
     * Plan' with 'RE: ' stays 're: Plan', and forwarding it gives 'FW: re: Plan'.
     */
    private static String prefixed(String prefix, String subject) {
        return subject.toUpperCase(Locale.ROOT).startsWith(prefix) ? subject : prefix + subject;
    }

    private static String plain(String text) {
        if (text == null) {
            return "";
        }
        return text.contains("<") && text.contains(">") ? HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim() : text;
    }

    /**
     * Keeps only the address part, so the boxes never show names; named() restores the EXTRA_TO
     * names when building.
     */
    private static String join(Address[] addresses) {
        List<String> list = new ArrayList<>();
        for (Address address : addresses) {
            list.add(address.getAddress());
        }
        return TextUtils.join("; ", list);
    }

    private static Address[] parse(String text) {
        List<Address> addresses = new ArrayList<>();
        // Splits on any run of semicolons, commas and whitespace. For example, ' a@x; b@y,c@z'
        // gives three addresses; the empty first piece produced by the leading space is skipped.
        // The parts are not checked for address syntax.
        for (String address : text.split("[;,\\s]+")) {
            if (!address.isEmpty()) {
                addresses.add(new Address(address, null));
            }
        }
        return addresses.toArray(new Address[0]);
    }

    /**
     * The addresses, each with the name it was given with (EXTRA_TO) while it is still there.
     */
    private Address[] named(Address[] addresses) {
        // Replaces entries in place, so the array passed in is changed. If several given entries
        // share an address, the last one wins. For example, a given 'Ann' at ann@x replaces a
        // typed 'ANN@x'.
        for (int i = 0; i < addresses.length; i++) {
            for (Address address : given) {
                if (address.getAddress().equalsIgnoreCase(addresses[i].getAddress())) {
                    addresses[i] = address;
                }
            }
        }
        return addresses;
    }

    /**
     * The mail as written, in the folder it goes to; an answer or forward (not a draft) with the
     * headers that tell which mail it answers.
     */
    private MimeMessage build(String folderName, boolean asAnswer) throws MessagingException {
        // Each call to build() uses a fresh random UUID as the message's uid.
        MimeMessage message = new MimeMessage(UUID.randomUUID().toString(), account.getRemoteStore().getFolder(folderName));
        message.setFrom(new Address(account.getEmail(), null));
        // Only To gets the names back; Cc addresses go out without names.
        message.setRecipients(Message.RecipientType.TO, named(parse(to.getText().toString())));
        message.setRecipients(Message.RecipientType.CC, parse(cc.getText().toString()));
        message.setSubject(subject.getText().toString());
        message.setText(body.getText().toString());
        // Original is null when the load failed or has not finished; in that case an answer goes
        // out without these headers.
        if (asAnswer && original != null && !MODE_DRAFT.equals(mode)) {
            // the gateway answers a mail by its item id; a mail server by its Message-ID
            boolean exchange = ExchangeStore.TYPE.equals(RemoteStore.decodeStoreUri(account.getStoreUri()).type);
            String[] messageId = original.getHeader("Message-ID");
            // A mail with no Message-ID header falls back to the reference uid, even on an account
            // that is not Exchange.
            message.setHeader("In-Reply-To", exchange || messageId.length == 0 ? reference.getUid() : messageId[0]);
            MimeHeader.ReplyType type = MODE_FORWARD.equals(mode) ? MimeHeader.ReplyType.FORWARD
                    : MODE_REPLY_ALL.equals(mode) ? MimeHeader.ReplyType.REPLY_ALL : MimeHeader.ReplyType.REPLY;
            message.setHeader(MimeHeader.HEADER_REPLY_TYPE, type.toString());
        }
        return message;
    }

    /**
     * Hands the mail to the controller, which sends it in the background (the mailbox shows how
     * it went), and closes.
     */
    private void send() {
        // Only the To box is checked; a mail with recipients only in Cc is not sent.
        if (parse(to.getText().toString()).length == 0) {
            ToastUtils.showShort(this, R.string.mail_compose_no_recipient);
            return;
        }
        try {
            // Finish follows the hand-off at once. Only a MessagingException thrown by build() or
            // by sendMessage itself keeps this screen open with a toast.
            MessagingController.getInstance(this).sendMessage(account, build(account.getInboxFolderName(), true), null);
            finish();
        } catch (MessagingException e) {
            MLog.e(e);
            ToastUtils.showShort(this, R.string.mail_action_send_fail);
        }
    }

    /**
     * Stores the mail in the drafts folder (made when the server has none) and closes.
     */
    private void save() {
        MimeMessage draft;
        try {
            // Built without answer headers even for a reply. The build runs on the main thread
            // before the dialog is shown, and a failure here is only logged.
            draft = build(account.getDraftsFolderName(), false);
        } catch (MessagingException e) {
            MLog.e(e);
            return;
        }
        showLoading();
        // Runs on an io thread: it creates the folder if the server lacks it, opens it read-write
        // and appends the draft. Close runs even when the append throws, and that error then
        // reaches the toast below.
        Completable.fromAction(() -> {
                    Folder<?> folder = draft.getFolder();
                    if (!folder.exists()) {
                        folder.create(Folder.FolderType.HOLDS_MESSAGES);
                    }
                    folder.open(Folder.OPEN_MODE_RW);
                    try {
                        folder.appendMessages(Collections.singletonList(draft));
                    } finally {
                        folder.close();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(() -> {
                    hideTipsDialog();
                    ToastUtils.showShort(this, R.string.mail_draft_saved);
                    finish();
                }, e -> {
                    MLog.e(e);
                    hideTipsDialog();
                    ToastUtils.showShort(this, R.string.meiclound_mail_server_error);
                });
    }
}
