package com.drarezo.contacts.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A user's card screen, started by several screens; a bare shell until the contacts area is
 * written.
 */
public class V5VCardActivity extends AppCompatActivity {
}
