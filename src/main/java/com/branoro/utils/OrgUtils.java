package com.branoro.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarezo.base.BaseApplication;
import com.drarezo.util.LocaleHelper;
import com.branoro.model.OrganizationUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * How the app shows organisation users: the name in the app's language, and a subtitle made of
 * the user's department and/or position.
 */
public final class OrgUtils {

    /**
     * The parts a subtitle may show, in the order given.
     */
    public enum DisplayField {
        DepartmentName, PositionName
    }

    private OrgUtils() {
    }

    public static String getShowName(OrganizationUser user) {
        return getShowName(user.getCn(), user.getNameEn());
    }

    /**
     * The English name when the app runs in English and there is one, else the Chinese name.
     */
    public static String getShowName(String cn, String en) {
        Locale locale = LocaleHelper.getLocale(BaseApplication.getInstance());
        if (!TextUtils.isEmpty(en) && Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            return en;
        }
        return cn;
    }

    /**
     * Shows the user's department and/or position (the position alone when no field is named),
     * joined by " | "; the view is hidden when the user (which may be null) has none of them.
     */
    public static void setShowSubtitle(TextView textView, OrganizationUser user, DisplayField... fields) {
        if (fields.length == 0) {
            fields = new DisplayField[]{DisplayField.PositionName};
        }
        List<String> parts = new ArrayList<>();
        if (user != null) {
            for (DisplayField field : fields) {
                String part = field == DisplayField.DepartmentName ? user.getDepartmentName() : user.getPositionname();
                if (!TextUtils.isEmpty(part)) {
                    parts.add(part);
                }
            }
        }
        textView.setText(TextUtils.join(" | ", parts));
        textView.setVisibility(parts.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
