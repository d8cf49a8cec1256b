package com.drarezo.sticker.emojicon;

import android.view.View;

/**
 * Emoji in the app's texts. The app ships no emoji pictures of its own, so the platform's emoji
 * font draws them and wrapView leaves the views as they are.
 */
public final class Emojix {
    private Emojix() {
    }

    public static View wrapView(View view) {
        return view;
    }
}
