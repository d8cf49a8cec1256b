/*
 * At creation, the results fragment is made with an empty keyword and the intent's folder id and
 * name, and it is shown in fl_search_result. The keyboard action and the checkbox both go through
 * search(). search() reads the trimmed text and the all-folders box, closes the keyboard, and
 * passes both to the fragment's updateSearch. It does nothing until a keyword is typed and the
 * fragment has its view.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.drarezo.mail.R;
import com.drarezo.mail.fragment.ExchangeSearchMailListFragment;

import app.core.mail.util.FragmentHelper;

/**
 * Searches the mails of an Exchange folder (or of all folders) for a keyword: the results are an
 * ExchangeSearchMailListFragment, searched again on each submitted keyword and when the
 * all-folders box changes.
 */
public class ExchangeMessageSearchActivity extends BaseMailActivity {
    /**
     * start() writes these extras and onCreate reads them, so both sides must use the same keys.
     */
    private static final String EXTRA_FOLDER_ID = "folder_id";
    private static final String EXTRA_FOLDER_NAME = "folder_name";

    private EditText searchText;
    private CheckBox searchAll;
    private ExchangeSearchMailListFragment resultFragment;

    public static void start(Context context, String folderId, String folderName) {
        Intent intent = new Intent(context, ExchangeMessageSearchActivity.class);
        intent.putExtra(EXTRA_FOLDER_ID, folderId);
        intent.putExtra(EXTRA_FOLDER_NAME, folderName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_message_search);
        setToolbarTitle(R.string.res_mail_search);
        searchText = findViewById(R.id.et_search);
        searchAll = findViewById(R.id.cb_search_all);
        resultFragment = ExchangeSearchMailListFragment.newInstance("", getIntent().getStringExtra(EXTRA_FOLDER_ID),
                getIntent().getStringExtra(EXTRA_FOLDER_NAME));
        FragmentHelper.showFragment(getSupportFragmentManager(), resultFragment, R.id.fl_search_result);
        // Accepts both the keyboard's search action and a hardware Enter key. Only the key-down
        // event counts, so one press does not search again on key-up. Returning true consumes the
        // event.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                search();
                return true;
            }
            return false;
        });
        // Toggling the box while the field is empty does nothing, because search() returns early.
        searchAll.setOnCheckedChangeListener((button, checked) -> search());
    }

    private void search() {
        String keyword = searchText.getText().toString().trim();
        // getView() is null until the fragment has made its view and after that view is destroyed.
        // In those cases the search is dropped rather than sent to a fragment without a view.
        if (keyword.isEmpty() || resultFragment.getView() == null) {
            return;
        }
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
        resultFragment.updateSearch(keyword, searchAll.isChecked());
    }
}
