/*
 * Shows a clear button only while an edit field has text, by toggling its visibility on each
 * change; LoginPwdTextWatcher extends it to do the same for a second view.
 */
package com.drarezo.start.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Watches the login screen's user name field: its clear button shows only while the field has text.
 */
public class LoginUserTextWatcher implements TextWatcher {
    protected final EditText editText;
    protected final View clearView;

    public LoginUserTextWatcher(EditText editText, View clearView) {
        this.editText = editText;
        this.clearView = clearView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null clear button is allowed and then nothing changes; empty text hides it with GONE,
        // freeing its space.
        if (clearView != null) {
            clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
