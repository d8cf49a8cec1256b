/*
 * A search bar that switches between an idle label and a text field through three listeners wired
 * in the constructor. Opening hides the label, focuses the field and asks for the keyboard.
 * Closing hides the keyboard and drops focus, but brings the label back only when the field is
 * empty, so typed text stays on screen. The inputEnable flag starts false and decides whether a
 * label tap opens input or passes on as a click on the whole bar.
 */
package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.branoro.wrap.R;

/**
 * A search bar. While idle it shows a "Search" label; a tap on the label opens the text field
 * (when input is enabled) or clicks the bar itself (when it is not, e.g. a bar that opens a
 * search screen). The optional Cancel button clears and closes the field and tells the listener.
 */
public class McSearchView extends LinearLayout {
    private final EditText editText;
    private final View label;
    private final View cancel;
    private boolean inputEnable;
    private OnCancelListener cancelListener;

    public McSearchView(Context context) {
        this(context, null);
    }

    public McSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.mc_ui_search_view, this, true);
        editText = findViewById(R.id.mc_search_edit);
        label = findViewById(R.id.search_bar_label);
        cancel = findViewById(R.id.mc_search_cancel);
        label.setOnClickListener(v -> {
            if (inputEnable) {
                openInput();
            } else {
                // With input off, the tap goes to the bar's own OnClickListener rather than the
                // label's.
                performClick();
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // When focus is lost with text still in the field, the field stays open; only an empty
            // field falls back to the label.
            if (!hasFocus && editText.length() == 0) {
                closeInput();
            }
        });
        cancel.setOnClickListener(v -> {
            // The text is cleared first so that closeInput sees length 0 and restores the label;
            // otherwise the field would stay shown.
            editText.setText(null);
            closeInput();
            if (cancelListener != null) {
                cancelListener.onCancel(v);
            }
        });
        // Input starts disabled, so a bar opens its field only after setInputEnable(true).
        setInputEnable(false);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setInputEnable(boolean enable) {
        inputEnable = enable;
        editText.setEnabled(enable);
    }

    public void showCancelButton(boolean show) {
        cancel.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    private void openInput() {
        label.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then the field is focused without asking for the
        // keyboard.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void closeInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
        if (editText.length() == 0) {
            editText.setVisibility(GONE);
            label.setVisibility(VISIBLE);
        }
    }

    public interface OnCancelListener {
        void onCancel(View view);
    }
}
