package com.drarezo.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The workplace tag editor, started by WorkplaceFragmentCustom (extras configId, widgetIds,
 * isFirstEditTag); a bare shell until its area is written.
 */
public class TagEditActivityCustom extends AppCompatActivity {
}
