package com.branoro.map.sdk.bean;

import android.content.Context;
import android.net.Uri;

import com.drarezo.base.BaseActivity;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.WebFileHelper;

/**
 * The attachments of the MAP server that a module page links (mc_open_file:gid): downloaded from
 * the server's attachment address into the app's downloads by the screen showing the page.
 */
public class AttachmentBean {
    private final Context context;

    private AttachmentBean(Context context) {
        this.context = context;
    }

    /** For the screen that shows the page (the download asks it for the storage permission). */
    public static AttachmentBean getInstance(Context context) {
        return new AttachmentBean(context);
    }

    public static String downloadUrl(String gid) {
        return BuildConfigHelper.baseHost() + "map/v5/app/attachment/download?gid=" + Uri.encode(gid);
    }

    public void downloadFile(String gid) {
        if (context instanceof BaseActivity) {
            WebFileHelper.INSTANCE.downloadFile((BaseActivity<?>) context, downloadUrl(gid), "", null, null);
        }
    }
}
