package com.drarezo.session.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The group's assistant list, started by GroupSettingActivity (extras assistant, groupId); a bare
 * shell until the session area is written.
 */
public class GroupAssistantActivity extends AppCompatActivity {
}
