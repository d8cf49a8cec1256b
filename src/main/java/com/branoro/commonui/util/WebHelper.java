package com.branoro.commonui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens web pages and H5 modules in the app's web screen (the activity with the action
 * "<package>.WebActivity", which hosts CordovaFragment): intent(context) builds the request.
 *
 * A web URL is an http(s) one. Any URL naming a module in its "identifier" query parameter is an
 * H5 module link, e.g. "https://host/app/index.html?identifier=mail&extras=%7B%7D"; its query
 * parameters are the module's extras.
 */
public final class WebHelper {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IDENTIFIER = "identifier";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_SHARE_RANGE = "shareRange";
    public static final String EXTRA_USER_AGENT = "userAgent";
    public static final String EXTRA_FORCE_HIDE_TITLE = "forceHideTitle";

    private WebHelper() {
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static boolean isWebUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isH5Module(String url) {
        return !TextUtils.isEmpty(getIdentifierByUrl(url));
    }

    /** The module named by the URL's "identifier" parameter; null when it names none. */
    public static String getIdentifierByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.isHierarchical() ? uri.getQueryParameter(EXTRA_IDENTIFIER) : null;
    }

    /** The URL's query parameters as a JSON object; null when it has none. */
    public static JSONObject getExtraByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical() || uri.getQueryParameterNames().isEmpty()) {
            return null;
        }
        JSONObject extra = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                extra.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            return null;
        }
        return extra;
    }

    public static final class IntentBuilder {
        private final Context context;
        private final Intent intent;

        IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context.getPackageName() + ".WebActivity").setPackage(context.getPackageName());
        }

        public IntentBuilder url(String url) {
            intent.putExtra(EXTRA_URL, url);
            return this;
        }

        public IntentBuilder title(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public IntentBuilder identifier(String identifier) {
            intent.putExtra(EXTRA_IDENTIFIER, identifier);
            return this;
        }

        public IntentBuilder from(From from) {
            intent.putExtra(EXTRA_FROM, from.name());
            return this;
        }

        /** Who the page may be shared with (the page's own rule; -1 and -100 are used). */
        public IntentBuilder shareRange(int shareRange) {
            intent.putExtra(EXTRA_SHARE_RANGE, shareRange);
            return this;
        }

        public IntentBuilder userAgent(UserAgentType type) {
            intent.putExtra(EXTRA_USER_AGENT, type.name());
            return this;
        }

        public IntentBuilder forceHideTitle(boolean hide) {
            intent.putExtra(EXTRA_FORCE_HIDE_TITLE, hide);
            return this;
        }

        public IntentBuilder flags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        /** The intent, for a caller that adds extras and starts it itself. */
        public Intent startDirectlyIntent() {
            return intent;
        }

        public void start() {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
