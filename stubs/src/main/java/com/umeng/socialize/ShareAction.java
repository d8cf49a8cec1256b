/*
 * Stand-in for the Umeng share SDK (not served): shares an image through Android's own share
 * screen (ACTION_SEND), aimed at the platform's app when it is installed. The image goes out as a
 * content URI of the app's FileProvider (authority "<package>.fileprovider").
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public void share() {
        File file = image == null ? null : image.file;
        try {
            if (file == null && image != null && image.bitmap != null) {
                File dir = new File(activity.getCacheDir(), "share");
                dir.mkdirs();
                file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            return;
        }
        if (file == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (platform != null && send.setPackage(platform.appPackage).resolveActivity(activity.getPackageManager()) == null) {
            send.setPackage(null);
        }
        activity.startActivity(send.getPackage() != null ? send : Intent.createChooser(send, null));
    }
}
