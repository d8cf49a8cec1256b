/*
 * Shows a chat file message that the app has no preview for: its icon, name and size, and a
 * button that opens it in another app. The file is fetched through Transfer first (at once when
 * it is already on the device); a file that is still encrypted is not handed to other apps.
 * Started with the message ("message", Serializable) and "unknown" (the type has no in-app
 * preview).
 */
package com.drarezo.session.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.security.MxFileManager;
import com.drarezo.util.FileProvider7;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.transfer.Transfer;
import com.branoro.transfer.TransferListener;
import com.branoro.transfer.TransferStateInfo;
import com.branoro.transfer.TransferTask;
import com.branoro.utils.FileUtil;

import app.im.transfer.TransferRequest;

import java.io.File;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class ChatFileActivity extends McBaseActivity {
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Read once in onCreate and handed to Transfer.download on every tap of the open button.
     */
    public IMMessage mMessage;
    /**
     * The last task started by download(), kept only so onDestroy can cancel it.
     */
    public TransferTask mDownloadTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_chat_file);
        mMessage = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        // The file element's fName supplies both the label and, through its extension, the icon.
        IMElementFile file = ImMessageFileHelper.elementFile(mMessage);
        ImageView icon = findViewById(R.id.iv_icon);
        icon.setImageResource(FileUtil.getFileIcon(FileUtil.getExtensionName(file.fName)));
        ((TextView) findViewById(R.id.tv_file_name)).setText(file.fName);
        ((TextView) findViewById(R.id.tv_file_size)).setText(FileUtil.formatFileSize(file.fSize));
        // Each tap starts a new download; the file is opened only from the success callback.
        findViewById(R.id.btn_open).setOnClickListener(v -> download());
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_file_preview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until the first tap, so a screen closed without downloading has nothing to cancel.
        if (mDownloadTask != null) {
            mDownloadTask.cancel();
        }
    }

    private void download() {
        // The loading dialog stays up until success, failure or cancel calls hideTipsDialog.
        showLoading();
        TransferRequest request = Transfer.download(mMessage, null).listener(new TransferListener<TransferRequest, TransferStateInfo>() {
            // Start and progress are ignored; the three end callbacks touch the UI only through
            // runOnUiThread, since dialogs must be changed on the main thread.
            @Override
            public void onStart(@NotNull TransferRequest request, @Nullable TransferStateInfo info) {
            }

            @Override
            public void onProcess(@NotNull TransferRequest request, @Nullable TransferStateInfo info) {
            }

            @Override
            public void onSuccess(@NotNull TransferRequest request, @Nullable TransferStateInfo info) {
                runOnUiThread(() -> {
                    hideTipsDialog();
                    // The reported path goes to openThirdFile, which checks it again before any
                    // use.
                    openThirdFile(info.getFilePath());
                });
            }

            @Override
            public void onFail(@NotNull TransferRequest request, @Nullable Throwable t) {
                runOnUiThread(() -> {
                    hideTipsDialog();
                    // Failure only shows a notice; the button stays, so another tap tries again.
                    showTips(3, getString(R.string.p_session_download_document_failed));
                });
            }

            @Override
            public void onCancel(@NotNull TransferRequest request) {
                runOnUiThread(() -> hideTipsDialog());
            }
        }).build();
        // Transfer.execute runs the built request and returns the task that onDestroy may cancel.
        mDownloadTask = Transfer.execute(request);
    }

    /**
     * Views the file in the app that handles its type (by extension, any type when unknown);
     * encrypted files and types no app handles only get a notice.
     */
    private void openThirdFile(String path) {
        // A null path, or a path with no file behind it, ends here with a toast.
        if (path == null || !new File(path).exists()) {
            ToastUtils.showShort(this, R.string.file_err_not_found);
            return;
        }
        // An encrypted file is never offered to another app: only a dialog with an OK button is
        // shown.
        if (MxFileManager.isEncrypted(this, path)) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.p_custom_decrypted_file_tip))
                    .setPositiveButton(com.branoro.wrap.R.string.ok, null).show();
            return;
        }
        // Locale.ROOT keeps locale rules out of the lowercasing, so Report.PDF gives pdf, which
        // MimeTypeMap maps to application/pdf.
        String ext = FileUtil.getExtensionName(new File(path).getName()).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The viewer reads the file through this Uri, with the read grant added below.
        Uri uri = FileProvider7.getUriForFile(this, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With no known type the intent asks for any viewer at all.
        intent.setDataAndType(uri, type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Checking for a matching activity first avoids the ActivityNotFoundException that
        // startActivity throws when nothing handles the intent.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(intent);
        } else {
            // The toast names the extension that no app could open.
            ToastUtils.showShort(this, getString(com.branoro.wrap.R.string.check_file_type_access_err, ext));
        }
    }
}
