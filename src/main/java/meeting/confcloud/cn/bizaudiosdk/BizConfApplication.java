/*
 * Stores the application context in a static field once onCreate runs and registers a receiver for
 * locale-change broadcasts. Configuration changes set a static flag that other code can read.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

public class BizConfApplication extends Application {

    public static boolean languageChange = false;

    public static Context mAppContext;

    public static Context getContext(){
        // Returns null if called before onCreate has stored the context.
        return mAppContext;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    public BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // Locale changes are only observed here; no action is taken.
            }
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Set on every configuration change, not only locale changes, and never reset to false
        // here.
        languageChange = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        // Registered only after the context is stored, so code run by the receiver can already
        // read it through getContext.
        registerReceiver(languageReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }
}
