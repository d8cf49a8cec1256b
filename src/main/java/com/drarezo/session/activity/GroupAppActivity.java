package com.drarezo.session.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class GroupAppActivity extends AppCompatActivity {
}
