/*
 * Stand-in for Tencent's TBS file reader engine (not served). It has no office renderer: it
 * opens plain-text files only (canOpenFile is true for "txt" alone, so the app falls back to its
 * own screens for the other types) and shows them in a scrolling TextView inside the container
 * that openFileReader gets.
 */
package com.tencent.tbs.reader;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TbsFileInterfaceImpl {
    public static final int OPEN_OK = 0;
    public static final int OPEN_NOT_INITIALIZED = -1;
    public static final int OPEN_UNSUPPORTED = -2;
    public static final int OPEN_READ_ERROR = -3;

    private static Context engineContext;
    private static String providerAuthority;

    private TbsFileInterfaceImpl() {
    }

    public static void initEngine(Context context) {
        engineContext = context.getApplicationContext();
    }

    /**
     * The FileProvider class name through which the engine would be handed files.
     */
    public static void setProviderSetting(String provider) {
        providerAuthority = provider;
    }

    public static boolean canOpenFile(String ext) {
        return engineContext != null && "txt".equalsIgnoreCase(ext);
    }

    /**
     * Shows the file in parent; OPEN_OK, or the reason it can't.
     */
    public static int openFileReader(Context context, String path, String ext, FrameLayout parent) {
        if (engineContext == null) {
            return OPEN_NOT_INITIALIZED;
        }
        if (!canOpenFile(ext)) {
            return OPEN_UNSUPPORTED;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return OPEN_READ_ERROR;
        }
        ScrollView scroll = new ScrollView(context);
        TextView view = new TextView(context);
        view.setText(text);
        scroll.addView(view);
        parent.removeAllViews();
        parent.addView(scroll);
        return OPEN_OK;
    }
}
