/*
 * An image view that works as a two-state check box. Its checked flag is added to the drawable
 * state, so a state-list image switches with it, and each real change is reported once to an
 * optional listener. A click toggles the flag when the view is enabled and toggling on click is
 * on; otherwise callers set the state themselves.
 */
package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.branoro.wrap.R;

/**
 * A check box drawn by its image: a state list whose state_checked item shows while checked
 * (mc_ui_selector_checkbox unless another image is set). A click toggles it unless
 * enableToggleOnClick(false) leaves the state to the caller.
 */
public class McCheckBox extends AppCompatImageView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private boolean toggleOnClick = true;
    private OnCheckChangeListener listener;

    public McCheckBox(Context context) {
        this(context, null);
    }

    public McCheckBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public McCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An image given in the layout is kept; only a view without one gets the default selector.
        if (getDrawable() == null) {
            setImageResource(R.drawable.mc_ui_selector_checkbox);
        }
        // The view is made clickable so taps reach performClick even when no click listener is
        // set.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means a click listener already sees the new state.
        if (toggleOnClick && isEnabled()) {
            toggle();
        }
        return super.performClick();
    }

    public void enableToggleOnClick(boolean enable) {
        toggleOnClick = enable;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value does nothing. The listener therefore hears only real changes
        // and isn't called again when it sets the same state itself.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // refreshDrawableState makes the view ask onCreateDrawableState again, which is how the
        // image picks up the new state.
        refreshDrawableState();
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(McCheckBox checkBox, boolean isChecked);
    }
}
