/*
 * Offers the app's languages as an action sheet list: each item is a locale value, shown under the
 * name at the same index, and a click hands holder, name and value to a LanguageListener.
 */
package com.drarezo.start.widget;

import android.content.Context;

import com.branoro.connect.R;
import com.drarezo.widget.dialog.McActionSheet;

import java.util.Arrays;

/**
 * The login screen's language choices for McActionSheet: the app's languages (R.array.languages,
 * titled) with their locale values (R.array.languages_value, index by index).
 */
public class LanguageOptionAdapter extends McActionSheet.ListAdapter<String> {
    private final String[] names;
    private final String[] values;

    public LanguageOptionAdapter(Context context) {
        this(context.getResources().getStringArray(R.array.languages),
                context.getResources().getStringArray(R.array.languages_value));
    }

    private LanguageOptionAdapter(String[] names, String[] values) {
        super(values);
        this.names = names;
        this.values = values;
    }

    @Override
    public String getTitle(Context context, String value) {
        // The two arrays must line up: with values {en, fr} and names {English, French}, fr is
        // index 1 and shows French.
        return names[Arrays.asList(values).indexOf(value)];
    }

    public void setLanguageListener(LanguageListener listener) {
        // The title is resolved from the clicked row's context.
        setOnItemClickListener((sheet, holder, value) ->
                listener.onLanguage(holder, getTitle(holder.itemView.getContext(), value), value));
    }

    public interface LanguageListener {
        void onLanguage(McActionSheet.ItemHolder holder, String text, String value);
    }
}
