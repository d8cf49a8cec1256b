package com.branoro.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.drarezo.mail.utils.DrareZoMailHelper;
import com.drarezo.util.ToastUtils;
import com.drarezo.web.ErrorLogConsumer;
import com.drarezo.web.ModuleOpenReporter;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.events.ModuleClickEvent;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.ModuleHistoryDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.utils.AppUtil;
import com.branoro.utils.MailUtil;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;

/**
 * Opens the workplace's modules (its tiles and the session list's widgets): H5 and
 * web modules in the app's web screen, app modules in their own app, and the mail module in the
 * app's mail (CustomAspect's advice on filter picks it out).
 */
public final class ModuleUIHelper {
    private ModuleUIHelper() {
    }

    /**
     * Whether the module with this identifier opens the usual way; false when it was opened
     * another way already. Every module opens the usual way unless an advice says otherwise.
     */
    public static boolean filter(Context context, String identifier) {
        return true;
    }

    public static void handleModuleClick(FragmentActivity activity, ModuleInfo module) {
        if (!filter(activity, module.getIdentifier())) {
            return;
        }
        WebHelper.intent(activity).identifier(module.getIdentifier()).title(module.getName()).start();
    }

    /**
     * Opens the user's default mail account (signing in to it first when needed); false when the
     * context is no screen of the app that can show that.
     */
    public static boolean openMail(Context context) {
        if (!MailUtil.hasMailAccess(context)) {
            return false;
        }
        DrareZoMailHelper.Companion.getInstance().openDefaultMailAccount(context, true);
        return true;
    }

    /**
     * Counts an opening of the module, tells the workplace (ModuleClickEvent) and reports it, as
     * the web screen does for the modules it opens.
     */
    public static void monitor(Context context, String identifier) {
        Observable.fromCallable(() -> {
            ModuleInfo module = ModuleDao.getInstance(context).queryForIdentifier(identifier);
            if (module == null) {
                module = new ModuleInfo();
                module.setIdentifier(identifier);
            }
            try {
                int count = ModuleHistoryDao.getInstance(context).increaseCount(module);
                new ModuleOpenReporter(module).accept(count);
                return count;
            } finally {
                EventBus.getDefault().post(new ModuleClickEvent(module));
            }
        }).subscribeOn(AppUtil.appPool()).subscribe(count -> {
        }, ErrorLogConsumer.INSTANCE);
    }

    /**
     * An app module: its foreignUrl as a link into the other app, else the app whose package is
     * the module's identifier; a toast when the phone has no such app.
     */
    public static void callForeignApp(Activity activity, ModuleInfo module) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = !TextUtils.isEmpty(module.getForeignUrl())
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(module.getForeignUrl()))
                : pm.getLaunchIntentForPackage(module.getIdentifier());
        if (intent == null || intent.resolveActivity(pm) == null) {
            ToastUtils.showShort(activity, R.string.net_module_app_missing);
            return;
        }
        activity.startActivity(intent);
    }
}
