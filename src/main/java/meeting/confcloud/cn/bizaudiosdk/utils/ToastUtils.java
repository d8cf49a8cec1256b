/*
 * Shows short toasts through one shared Toast, reusing it by replacing its text. If that fails, it
 * posts a new toast to the main thread's Looper instead.
 */
package meeting.confcloud.cn.bizaudiosdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static Toast toast;

    /**
     * 显示toast
     */
    @SuppressLint("ShowToast")
    public static void show(Context context, String content) {
        try {
            // Once the shared Toast exists, later calls ignore their context and update that
            // Toast, which keeps the context from the first call.
            if (toast != null) {
                toast.setText(content);
            } else {
                toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            /**强制展示toast*/
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, content, Toast.LENGTH_SHORT).show());
        }
    }
}
