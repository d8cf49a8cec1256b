package com.drarezo.search.searchUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.chat.ChatMessageHelper;
import com.branoro.connect.R;

/**
 * The long-press menu of a message in the roaming history (RoamDetailActivity): the roamed
 * message is not in the local chat, so the menu offers only to copy its text.
 */
public final class RoamPopMenuHelper {
    private static final RoamPopMenuHelper INSTANCE = new RoamPopMenuHelper();

    public static RoamPopMenuHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the menu at anchor; title is the chat's name, the label of the copied text.
     */
    public void showRoamChatMenu(Activity activity, String title, IMMessage msg, View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(R.string.p_search_roam_menu_copy);
        menu.setOnMenuItemClickListener(item -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(title, ChatMessageHelper.getCommonText(activity, msg)));
            return true;
        });
        menu.show();
    }
}
