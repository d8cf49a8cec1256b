package com.drarezo.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

/**
 * The guide shown once per newer build (SplashFragment decides); "Start" goes back to the launcher,
 * which then routes to login or the main screen.
 */
public class GuidePageActivity extends McBaseActivity {
    public static final String EXTRA_FROM = "from";

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        findViewById(R.id.guide_start).setOnClickListener(v -> {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        });
    }

    /**
     * Collects the launch extras on one Intent that targets this activity; start launches it
     * through the stored context.
     */
    public static class IntentBuilder {
        public final Context context;
        public final Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, GuidePageActivity.class);
        }

        public IntentBuilder from(String from) {
            intent.putExtra(EXTRA_FROM, from);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }
    }
}
