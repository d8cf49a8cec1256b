/*
 * Shows the introduction layout under a status bar colored lm_redee, and sets the toolbar title
 * only if a string resource named lm_directional_luckymoney_introduction exists.
 */
package com.branoro.luckymoney.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.drarezo.base.BaseActivity;
import com.branoro.luckymoney.R;

public class IntroduceActivity extends BaseActivity {

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.lm_redee);
    }

    @SuppressLint("InvalidR2Usage")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_introduction);
        // getIdentifier returns 0 when no such string exists, and the title is then left unset.
        int titleStringId = getResources().getIdentifier("lm_directional_luckymoney_introduction", "string", getPackageName());
        if (titleStringId != 0) {
            setToolbarTitle(titleStringId);
        }
    }
}
