package com.drarezo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.branoro.wrap.R;

/**
 * A settings row: its name (android:text in a layout, or setName) at the start, and at the end
 * either an image (setDrawableRight) or a switch, which appears once the row is given a checked
 * state or a listener.
 */
public class SettingOptionView extends FrameLayout {
    private final TextView name;
    private final SwitchCompat switchView;

    public SettingOptionView(Context context) {
        this(context, null);
    }

    public SettingOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mc_ui_setting_option, this, true);
        name = findViewById(R.id.mc_option_name);
        switchView = findViewById(R.id.mc_option_switch);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        name.setText(a.getText(0));
        a.recycle();
    }

    public void setName(CharSequence text) {
        name.setText(text);
    }

    public void setDrawableRight(int resId) {
        switchView.setVisibility(View.GONE);
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void setChecked(boolean checked) {
        switchView.setVisibility(View.VISIBLE);
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setVisibility(View.VISIBLE);
        switchView.setOnCheckedChangeListener(listener);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void toggle() {
        switchView.toggle();
    }

    /** A short text at the row's end (none for null). */
    public void setSubtitle(String subtitle) {
        TextView view = findViewById(R.id.mc_option_subtitle);
        view.setText(subtitle);
        view.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
    }

    public void setSubtitle(int resId) {
        setSubtitle(getContext().getString(resId));
    }

    /** Listens to taps on the switch only (after it has flipped), not to programmatic changes. */
    public void setSwitchOnClickListener(View.OnClickListener listener) {
        switchView.setVisibility(View.VISIBLE);
        switchView.setOnClickListener(listener);
    }
}
