/*
 * Shows one mail attachment, taken from NewAttachmentController rather than from the intent, and
 * lets the user download or open it. A tap on the button runs clickDownloadBtn. If the cached temp
 * file exists, it goes straight to the controller. Otherwise it refills the cache from the
 * attachment's uri or starts a network download with the progress layout shown. Progress arrives
 * through onProgress. A finished download arrives as a DownloadFileEvent, which refills the temp
 * file and runs encryptFile. A DownloadStateEvent resets the UI unless downloadComplete is already
 * set. Event registration lasts from onCreate to onDestroy.
 */
package com.drarezo.mail.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.log.MLog;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.R;
import com.drarezo.mail.R2;
import com.drarezo.mail.controller.NewAttachmentController;
import com.drarezo.mail.provider.AttachmentTempFileProvider;
import com.drarezo.util.FileUtils;
import com.drarezo.util.NetworkUtils;

import app.core.mail.event.DownloadFileEvent;
import app.core.mail.event.AttachmentChangedEvent;
import app.core.mail.event.DownloadStateEvent;
import com.branoro.utils.FileUtil;
import app.core.mail.attachment.AttachmentProgressListener;
import app.core.mail.attachment.EventRegistry;
import app.core.mail.attachment.AttachmentViewInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttachmentDownloadActivity extends BaseMailActivity implements AttachmentProgressListener {
    public String fileName;

    @BindView(R2.id.sender)
    public TextView sender;
    @BindView(R2.id.chat_file_image)
    public ImageView chat_file_image;
    @BindView(R2.id.chat_file_name)
    public TextView chat_file_name;

    @BindView(R2.id.btn_download)
    public Button btn_download;
    @BindView(R2.id.chat_file_process_layout)
    public RelativeLayout chat_file_process_layout;
    @BindView(R2.id.chat_file_process)
    public ProgressBar chat_file_process;
    @BindView(R2.id.chat_file_downloading)
    public TextView chat_file_downloading;
    @BindView(R2.id.chat_file_cancel)
    public View chat_file_cancel;
    @BindView(R2.id.chat_file_retry)
    public View chat_file_retry;

    /**
     * Set in onCreate, which finishes the activity when it is null. Every other method assumes it
     * is non-null.
     */
    public AttachmentViewInfo attachmentViewInfo;

    public String mc_chat_file_open;
    public String mc_chat_file_download;
    public String mc_chat_file_down_msg;
    /**
     * Becomes true once the file is available locally or progress reaches 100, and nothing here
     * sets it back to false. While true, DownloadStateEvent is ignored.
     */
    public boolean downloadComplete = false;

    /**
     * 点击下载按钮，将远程文件下载到本地
     */
    private void clickDownloadBtn() {
        // A usable cached file skips the progress layout but still goes through the same
        // controller call as a network download.
        if (fileExists()) {
            downloadComplete = true;
            NewAttachmentController.get(this).download(this, attachmentViewInfo);
        } else {
            // The attachment is flagged cached but its temp file is missing or empty. Writing the
            // uri content into the temp file may restore it without any network use.
            if (attachmentViewInfo.cached) {
                // 确保本地缓存文件存在
                File attachmentCacheFile = refreshAttachmentTempFile();
                if (fileExists()) {
                    encryptFile(attachmentCacheFile);
                    return;
                }
            }
            // With no network, only a toast appears and the button stays as it was.
            if (NetworkUtils.isConnected(getApplicationContext())) {
                btn_download.setVisibility(View.GONE);
                chat_file_process_layout.setVisibility(View.VISIBLE);
                NewAttachmentController.get(this).download(this, attachmentViewInfo);
            } else {
                Toast.makeText(AttachmentDownloadActivity.this, "无网络", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 处理本地缓存文件并刷新下载状态
     *
     * @param cacheFile 本地缓存文件
     */
    private void encryptFile(File cacheFile) {
        // observeOn moves the subscriber to the main thread, so its view updates are allowed even
        // when this runs from the background event handler.
        MailSDK.getInstance().encryptFile(cacheFile).observeOn(AndroidSchedulers.mainThread()).subscribe(encryptedFile -> {
            attachmentViewInfo.setCached(true);
            EventBus.getDefault().post(new AttachmentChangedEvent(attachmentViewInfo));
            downloadComplete = true;
            chat_file_process_layout.setVisibility(View.GONE);
            btn_download.setVisibility(View.VISIBLE);
            btn_download.setText(mc_chat_file_open);
            refreshFileStatus();
            // The result is deleted only when it is a different file from the cache file. When the
            // paths match, the cache file is kept.
            if (!TextUtils.equals(encryptedFile.getPath(), cacheFile.getPath())) {
                FileUtils.deleteFile(encryptedFile);
            }
        }, throwable -> {
            MLog.e("encryptFile failed: " + throwable.getMessage());
            chat_file_process_layout.setVisibility(View.GONE);
            btn_download.setVisibility(View.VISIBLE);
            refreshFileStatus();
        });
    }

    // 判断本地文件是否存在
    private boolean fileExists() {
        boolean fileExists = false;
        // Returns false whenever the cached flag is off, even if a file is on disk. A zero-length
        // file also counts as missing.
        if (attachmentViewInfo != null && attachmentViewInfo.cached) {
            final File file = AttachmentTempFileProvider.getTempFileForUri(attachmentViewInfo.getUri(), attachmentViewInfo.getFileName(), getBaseContext());
            if (file.exists() && file.length() > 0) {
                fileExists = true;
            }
        }
        return fileExists;
    }

    /**
     * 将文件大小转成相应的显示值
     */
    public static String formatFileSize(long fileSize) {
        // Zero returns "0" with no unit. Larger sizes always carry one.
        if (fileSize == 0) {
            return "0";
        }
        final double KB = 1024;
        final double MB = KB * 1024;
        final double GB = MB * 1024;

        // With "#.00", 500 gives "500.00B" and 1536 gives 1536/1024 = 1.5, so "1.50K". Each branch
        // divides by the unit just below the next threshold.
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileSize < KB) {
            return df.format((double) fileSize) + "B";
        } else if (fileSize < MB) {
            return df.format(fileSize / KB) + "K";
        } else if (fileSize < GB) {
            return df.format(fileSize / MB) + "M";
        } else {
            return df.format(fileSize / GB) + "G";
        }
    }

    /**
     * The temp file is written only if it does not already exist. An IOException is printed and
     * the file is still returned, so callers re-check it with fileExists.
     */
    private File refreshAttachmentTempFile() {
        File file = AttachmentTempFileProvider.getTempFileForUri(attachmentViewInfo.getUri(), attachmentViewInfo.getFileName(), getBaseContext());
        try {
            AttachmentTempFileProvider.writeUriContentToTempFileIfNotExists(getBaseContext(), attachmentViewInfo.getUri(), file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void refreshFileStatus() {
        if (fileExists()) {
            btn_download.setText(mc_chat_file_open);
        } else {
            // Here the size is formatted by Android's Formatter, not by formatFileSize.
            btn_download.setText(getString(R.string.p_session_file_download_tips, Formatter.formatFileSize(this, attachmentViewInfo.getSize())));
        }
    }

    @Override
    public String getTag() {
        return attachmentViewInfo.part.getDisposition();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_download);
        setToolbarTitle(R.string.mail_attachment);
        ButterKnife.bind(this);
        mc_chat_file_open = getString(R.string.mc_chat_file_open);
        mc_chat_file_download = getString(R.string.mc_chat_file_download);
        mc_chat_file_down_msg = getString(R.string.mc_chat_file_down_msg);
        attachmentViewInfo = NewAttachmentController.get(this).getAttachmentViewInfo();
        if (attachmentViewInfo == null) {
            MLog.e("attachmentViewInfo is null");
            finish();
            return;
        }

        fileName = attachmentViewInfo.getFileName();
        chat_file_image.setImageResource(FileUtil.getFileIcon(FileUtil.getExtFromFilename(fileName)));
        chat_file_name.setText(fileName);

        refreshFileStatus();
        // The progress text starts with "0" for both the downloaded and total size.
        chat_file_downloading.setText(String.format(mc_chat_file_down_msg, "0", "0"));
        // Registers only after the views are bound and attachmentViewInfo is set, because the
        // event handlers use both.
        EventRegistry.register(this);

        btn_download.setOnClickListener(v -> clickDownloadBtn());

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventRegistry.unregister(this);
    }

    /**
     * Runs on a background thread. It reacts only when the attachment uri ends with the downloaded
     * file's name, and then does the temp-file write here, off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(DownloadFileEvent event) throws IOException {
        if (attachmentViewInfo.getUri().toString().endsWith(event.getFile().getName())) {
            File tempFile = refreshAttachmentTempFile();
            if (tempFile.exists() && tempFile.length() > 0) {
                encryptFile(tempFile);
            }
        }
    }

    @Override
    public void onProgress(long size) {
        // Percent of the total, e.g. 512 of 2048 bytes gives 25. Negative results are skipped in
        // the posted block.
        int process = (int) (size * 100.0f / attachmentViewInfo.getSize());
        MLog.d("MailSdk attachment count:" + size + "--progress:" + process + " size: " + attachmentViewInfo.getSize());
        // Posting to btn_download runs the view updates on that view's UI thread.
        btn_download.post(() -> {
            if (process < 0) {
                return;
            }
            if (process < 100) {
                chat_file_process.setProgress(process);
                chat_file_downloading.setText(String.format(mc_chat_file_down_msg, formatFileSize(size), formatFileSize(attachmentViewInfo.getSize())));
            } else {
                downloadComplete = true;
                chat_file_process_layout.setVisibility(View.GONE);
                btn_download.setVisibility(View.VISIBLE);
                btn_download.setText(mc_chat_file_open);
                EventBus.getDefault().post(new AttachmentChangedEvent(attachmentViewInfo));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadStateEvent downloadStateEvent) {
        // Restores the idle state only for an unfinished download: zeroed progress, hidden
        // progress layout and the refreshed button text. It re-registers afterwards so later
        // events still arrive.
        if (!downloadComplete) {
            EventRegistry.unregister(this);
            chat_file_downloading.setText(String.format(mc_chat_file_down_msg, 0, formatFileSize(attachmentViewInfo.getSize())));
            chat_file_process.setProgress(0);
            chat_file_process_layout.setVisibility(View.GONE);
            btn_download.setVisibility(View.VISIBLE);
            refreshFileStatus();
            EventRegistry.register(this);
        }
    }
}
