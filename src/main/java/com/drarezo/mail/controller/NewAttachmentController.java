package com.drarezo.mail.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.drarezo.log.MLog;
import com.drarezo.mail.Account;
import com.drarezo.mail.activity.AttachmentDownloadActivity;
import com.drarezo.mail.provider.AttachmentTempFileProvider;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.store.exchange.ExchangeStore;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.AttachmentOpener;
import app.core.mail.AccountManager;
import app.core.mail.attachment.AttachmentProgressListener;
import app.core.mail.attachment.AttachmentViewInfo;
import app.core.mail.event.DownloadFileEvent;
import app.core.mail.event.DownloadStateEvent;

/**
 * Fetches mail attachments and opens them. The attachment screen shows the attachment last handed
 * to showAttachment. A download writes the attachment's content (its body, or for an Exchange
 * message the gateway's copy by its link) to the file its uri names, telling the listener the
 * bytes written, then posts a DownloadFileEvent with that file (a DownloadStateEvent when it
 * failed). An attachment whose local copy is there opens in the app's attachment viewer.
 */
public class NewAttachmentController {
    private static final int CHUNK = 8192;
    private static NewAttachmentController instance;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private AttachmentViewInfo attachmentViewInfo;

    private NewAttachmentController(Context context) {
        this.context = context;
    }

    public static synchronized NewAttachmentController get(Context context) {
        if (instance == null) {
            instance = new NewAttachmentController(context.getApplicationContext());
        }
        return instance;
    }

    public AttachmentViewInfo getAttachmentViewInfo() {
        return attachmentViewInfo;
    }

    /**
     * Opens the attachment screen for the attachment.
     */
    public void showAttachment(Context from, AttachmentViewInfo info) {
        attachmentViewInfo = info;
        from.startActivity(new Intent(from, AttachmentDownloadActivity.class));
    }

    /**
     * Where an attachment's content is downloaded to (the uri of its AttachmentViewInfo): a file
     * of the cache named by the key.
     */
    public static Uri downloadUri(Context context, String key) {
        return Uri.fromFile(new File(new File(context.getCacheDir(), "mail_attachments"), key));
    }

    /**
     * Opens the attachment when its local copy is there, else downloads it.
     */
    public <A extends Activity & AttachmentProgressListener> void download(A activity, AttachmentViewInfo info) {
        File local = AttachmentTempFileProvider.getTempFileForUri(info.getUri(), info.getFileName(), context);
        if (info.cached && local.exists() && local.length() > 0) {
            AttachmentOpener.INSTANCE.openAttachment(activity, local.getPath(), info.getFileName());
            return;
        }
        worker.execute(() -> {
            File target = new File(info.getUri().getPath());
            try {
                byte[] content = content(info.part);
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int written = 0; written < content.length; ) {
                        int n = Math.min(CHUNK, content.length - written);
                        out.write(content, written, n);
                        written += n;
                        activity.onProgress(written);
                    }
                }
                EventBus.getDefault().post(new DownloadFileEvent(target));
            } catch (Exception e) {
                MLog.e(e);
                target.delete();
                EventBus.getDefault().post(new DownloadStateEvent());
            }
        });
    }

    /**
     * The part's content: its body, or the Exchange gateway's copy by the part's link (the
     * default account's gateway, whose mailbox the screens show).
     */
    private byte[] content(Part part) throws Exception {
        if (part.getBody() != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            part.getBody().writeTo(out);
            return out.toByteArray();
        }
        Account account = AccountManager.getInstance(context).getDefaultAccount();
        String content = ((ExchangeStore) account.getRemoteStore()).getAttachment(part.getServerExtra()).getContent();
        return content == null ? new byte[0] : Base64.decode(content, Base64.DEFAULT);
    }
}
