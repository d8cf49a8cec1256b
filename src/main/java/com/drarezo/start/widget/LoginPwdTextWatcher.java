package com.drarezo.start.widget;

import android.view.View;
import android.widget.EditText;

/**
 * Watches the login screen's password field: its clear button and its show/hide toggle show only
 * while the field has text.
 */
public class LoginPwdTextWatcher extends LoginUserTextWatcher {
    private final View toggleView;

    public LoginPwdTextWatcher(EditText editText, View clearView, View toggleView) {
        super(editText, clearView);
        this.toggleView = toggleView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (toggleView != null) {
            toggleView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
