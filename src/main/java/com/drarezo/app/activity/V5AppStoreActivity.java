package com.drarezo.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class V5AppStoreActivity extends AppCompatActivity {
}
