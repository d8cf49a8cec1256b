package com.drarezo.util;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Text helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The text with every occurrence of the keyword (any case) in the colour resource. */
    public static CharSequence setKeywordColor(Context context, String text, String keyword, int colorRes) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return span;
        }
        int color = ContextCompat.getColor(context, colorRes);
        String lower = text.toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        int from = lower.indexOf(key);
        while (from >= 0) {
            span.setSpan(new ForegroundColorSpan(color), from, from + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = lower.indexOf(key, from + key.length());
        }
        return span;
    }

    /** The string resource of that name, "" when there is none. */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Ends styled text that runs past the view's maxLines with "…" (TextView's own ellipsizing
     * drops the styles); runs once the view is laid out.
     */
    public static void setTextViewSpannableEllipsizeEnd(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.post(() -> {
            Layout layout = textView.getLayout();
            int maxLines = textView.getMaxLines();
            CharSequence text = textView.getText();
            if (layout == null || maxLines <= 0 || layout.getLineCount() <= maxLines) {
                return;
            }
            int end = Math.max(0, layout.getLineEnd(maxLines - 1) - 1);
            textView.setText(new SpannableStringBuilder(text.subSequence(0, end)).append('…'));
        });
    }
}
