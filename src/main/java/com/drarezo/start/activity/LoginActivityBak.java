package com.drarezo.start.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The former login screen, which app/core/AppSubscriberIndex still names; nothing starts it.
 */
public class LoginActivityBak extends AppCompatActivity {
}
