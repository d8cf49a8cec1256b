/*
 * Hosts the home fragment and the "me" drawer, and shows status dialogs that arrive in the launch
 * intent. onCreate and onNewIntent both pass their intent to showStatusDialog, which reads
 * StatusCode extras; if both are present, the kicked dialog takes precedence. EventBus handlers
 * recreate the activity on a theme or language change, switch to the login screen on logout, and
 * pass a sticky MUC failure to MainHelper. IntentBuilder collects the launch extras on one Intent
 * and starts it.
 */
package com.drarezo.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.events.McLoginEvent;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.job.SyncCalendarToPhone;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.type.MainFromType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.main.HomeFragment;
import com.drarezo.main.MainHelper;
import com.drarezo.main.event.MucFailedEvent;
import com.drarezo.me.fragment.V5MeFragment;
import com.drarezo.start.activity.LoginActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.TokenRefreshHelper;

/**
 * The main screen: HomeFragment with its tabs, and the "me" page in the start drawer. It shows the
 * kicked and bind-error dialogs that MainHelper sends it ("kicked" / "bind_error" extras).
 */
public class MainActivity extends McBaseActivity {
    /**
     * Extra keys: "from" is written by IntentBuilder.from, while the two StatusCode extras are
     * read in showStatusDialog.
     */
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_KICKED = "kicked";
    public static final String EXTRA_BIND_ERROR = "bind_error";

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores both fragments itself, so they are
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, new HomeFragment())
                    .replace(R.id.main_drawer, new V5MeFragment())
                    .commit();
        }
        MainHelper.getInstance(this).checkForDataErase(this);
        TokenRefreshHelper.INSTANCE.refreshToken(this);
        // Runs on every creation, so a recreated activity can show the dialog from its intent
        // again.
        showStatusDialog(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // at most every ten minutes (hourly at night), for a user who turned it on
        SyncCalendarToPhone.requestSync(this, false);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls, including after recreate, see its
        // extras.
        setIntent(intent);
        showStatusDialog(intent);
    }

    private void showStatusDialog(Intent intent) {
        // An absent extra reads as null, and the matching dialog is then skipped.
        StatusCode kicked = (StatusCode) intent.getSerializableExtra(EXTRA_KICKED);
        StatusCode bindError = (StatusCode) intent.getSerializableExtra(EXTRA_BIND_ERROR);
        if (kicked != null) {
            MainHelper.showKickedDialog(this, kicked);
        } else if (bindError != null) {
            MainHelper.showBindErrorDialog(this, bindError);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshThemeEventMc event) {
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        // Opens the login screen, then closes this one.
        LoginActivity.intent(this).start();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshLanguageEvent event) {
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAppEvent event) {
    }

    /**
     * As a sticky subscriber it also receives the last McLoginEvent posted before registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 6, sticky = true)
    public void onEvent(McLoginEvent event) {
    }

    /**
     * Sticky, so a failure posted before this activity registered is still delivered when it does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(MucFailedEvent event) {
        MainHelper.mucLoginFailed(this, event);
    }

    /**
     * Collects the launch extras on one Intent that targets this activity; start launches it
     * through the stored context.
     */
    public static class IntentBuilder {
        /**
         * Both fields are public, so callers can add extras to the Intent directly before start.
         */
        public final Context context;
        public final Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            // The Intent names this activity explicitly.
            this.intent = new Intent(context, MainActivity.class);
        }

        public IntentBuilder from(MainFromType from) {
            intent.putExtra(EXTRA_FROM, from);
            return this;
        }

        public void start() {
            // Launches through the context given to MainActivity.intent.
            context.startActivity(intent);
        }
    }
}
