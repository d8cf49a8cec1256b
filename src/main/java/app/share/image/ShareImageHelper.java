/*
 * Shares images from two sources, each on its own new thread: a Base64 string decoded into a PNG
 * in the external cache directory, or a URL downloaded there. Files are named by the input's
 * hashCode, so repeating an input reuses the cached file. With no target platform, and always on
 * the download path, ChooseActivity opens with action type 7 and the file path. With a platform, a
 * bitmap decoded at half size goes to ShareAction on the UI thread. getInstance lazily creates one
 * shared helper.
 */
package app.share.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.log.MLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ShareImageHelper {
    public static ShareImageHelper instance;

    public static ShareImageHelper getInstance() {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // callers all get a single instance.
        synchronized (ShareImageHelper.class) {
            if(instance == null) {
                instance = new ShareImageHelper();
            }
            return instance;
        }
    }

    /**
     * Returns false when the path does not exist or when File throws, for example a
     * NullPointerException on a null path.
     */
    public boolean fileExists(String filePath) {
        try {
            File file = new File(filePath);
            boolean isExists = file.exists();
            if (isExists) {
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 将二维码图片保存到本地指定路径文件中，并将该文件分享出去
     */
    public void cacheAndShare(final Activity activity, final String finalQrcodeStr, final SHARE_MEDIA openExternalApp) {
        // The application context supplies the cache directory; the activity itself is still
        // captured for sharing.
        final Context applicationContext = activity.getApplicationContext();
        new Thread(() -> {
            // Drops the first 22 characters before decoding. A shorter string throws
            // StringIndexOutOfBoundsException on this thread, and the IOException handler does not
            // catch it.
            String qrcodeStr = finalQrcodeStr.substring(22);
            //以二维码字符串的哈希值作为存储的文件名
            String fileName = qrcodeStr.hashCode() + ".png";
            File file = new File(applicationContext.getExternalCacheDir(), fileName);
            FileOutputStream fos = null;
            ByteArrayInputStream bis = null;
            try {
                // An existing file is shared as it is, skipping the decode and write.
                if(!file.exists()) {
                    file.createNewFile();
                    // Base64.decode throws IllegalArgumentException on malformed input, which the
                    // IOException catch does not handle.
                    byte[] byteArr = Base64.decode(qrcodeStr, Base64.DEFAULT);
                    bis = new ByteArrayInputStream(byteArr);
                    byte[] buf = new byte[1024];
                    fos = new FileOutputStream(file);
                    int hasRead = 0;
                    // Copies in 1 KB chunks until read returns -1 at the end of the byte array.
                    while((hasRead = bis.read(buf)) != -1) {
                        fos.write(buf, 0, hasRead);
                    }
                    // FileOutputStream writes unbuffered, so the bytes are already in the file
                    // when sharing starts, even though the stream is closed later in finally.
                    shareImage(activity, file, openExternalApp);
                }else {
                    shareImage(activity, file, openExternalApp);
                }
            } catch (IOException e) {
                MLog.e(e);
            } finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        MLog.e(e);
                    }
                }
            }
        }).start();
    }

    /**
     * 下载图片并分享
     */
    public void downloadAndShare(final Activity activity, final String url) {
        final Context applicationContext = activity.getApplicationContext();
        new Thread(() -> {
            // A null or empty URL ends the thread without doing anything.
            if(TextUtils.isEmpty(url)) {
                return;
            }

            try {
                // The connection and reads run on this worker thread. Any failure, including a
                // malformed URL, is logged by the catch-all below.
                URL urlConnection = new URL(url);
                URLConnection openConnection = urlConnection.openConnection();
                InputStream in = openConnection.getInputStream();
                Log.e("", "文件长度 = " + openConnection.getContentLength());

                //以二维码URL的哈希值作为存储的文件名
                String fileName = url.hashCode() + ".png";
                File file = new File(applicationContext.getExternalCacheDir(), fileName);
                if(!fileExists(fileName)) {
                    byte[] bos = new byte[1024];
                    OutputStream os = new FileOutputStream(file.getAbsolutePath());
                    int len;
                    while ((len = in.read(bos)) != -1) {
                        os.write(bos, 0, len);
                    }
                    os.close();
                    in.close();
                    // Both branches open the same chooser with the cache file path; only this one
                    // writes the downloaded bytes first.
                    ChooseActivity.intent(activity).actionType(7).supportCustomerTitle(true).isSingle(true).qrCodePath(file.getAbsolutePath()).start();
                }else {
                    ChooseActivity.intent(activity).actionType(7).supportCustomerTitle(true).isSingle(true).qrCodePath(file.getAbsolutePath()).start();
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }).start();
    }

    /**
     * 分享图片
     * @param activity 分享的Activity
     * @param file 被分享的图片文件
     * @param openExternalApp 分享的外部App
     */
    private void shareImage(final Activity activity, File file, SHARE_MEDIA openExternalApp) {
        // Runs on the caller's thread, which is the background thread from cacheAndShare; only the
        // ShareAction step is posted to the UI thread.
        if(openExternalApp == null) {
            //二维码共享给本地联系人
            ChooseActivity.intent(activity).actionType(7).supportCustomerTitle(true).isSingle(true)
                    .qrCodePath(file.getAbsolutePath()).start();
        }else {
            //二维码分享给外部App
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), createSampleOptions(2));
            // Decoding stays on the worker thread, so the UI thread only builds and fires the
            // share.
            activity.runOnUiThread(() -> new ShareAction(activity)
                    .setPlatform(openExternalApp)
                    .withMedia(new UMImage(activity, bitmap)).share());
        }
    }

    /**
     * A sample size of 2 halves both dimensions, so an 800x800 PNG decodes to 400x400, a quarter
     * of the pixels.
     */
    private BitmapFactory.Options createSampleOptions(int sampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        return options;
    }
}
