/*
 * A plain ProgressDialog subclass whose one constructor only passes the Context on.
 */
package meeting.confcloud.cn.bizaudiosdk.view;

import android.app.ProgressDialog;
import android.content.Context;

/** The SDK's waiting dialog. */
public class MyProgressDialog extends ProgressDialog {
    public MyProgressDialog(Context context) {
        super(context);
    }
}
