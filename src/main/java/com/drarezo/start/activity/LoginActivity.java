/*
 * Shows the login form by placing LoginFragment in the window's content view with the user name
 * and password read from the launch Intent; IntentBuilder fills that Intent and can start it from
 * any Context.
 */
package com.drarezo.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.drarezo.start.fragment.LoginFragment;

/**
 * The login screen: hosts LoginFragment, prefilled with the "user" and "password" extras.
 */
public class LoginActivity extends McBaseActivity {
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_PASSWORD = "password";

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment with its state, so it is added
        // only on a first creation.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // No layout file: the fragment fills the content view, and a missing extra reaches it
            // as null.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, LoginFragment.newInstance(
                            intent.getStringExtra(EXTRA_USER), intent.getStringExtra(EXTRA_PASSWORD)))
                    .commit();
        }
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
            this.intent = new Intent(context, LoginActivity.class);
        }

        public IntentBuilder user(String user) {
            intent.putExtra(EXTRA_USER, user);
            return this;
        }

        public IntentBuilder password(String password) {
            intent.putExtra(EXTRA_PASSWORD, password);
            return this;
        }

        /**
         * Adds to the flags already set rather than replacing them.
         */
        public IntentBuilder flags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        public void start() {
            // Starting an activity from a non-Activity Context needs a new task; the flag stays on
            // the Intent afterwards.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
