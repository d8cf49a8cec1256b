package com.branoro.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The gesture-lock settings screen, started by AccountAndSafeActivity; a bare shell until its area
 * is written.
 */
public class SettingLockActivity extends AppCompatActivity {
}
