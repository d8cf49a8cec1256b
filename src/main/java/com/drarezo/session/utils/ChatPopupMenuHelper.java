/*
 * Builds the long-press popup menus of a chat row and runs the chosen action. showBubbleMenu picks
 * its items from the message: copy unless isNonTrackMsg or isMiXinMsg holds, and translate, recall
 * and delete only when the mid is non-empty, with recall also needing the user to be the sender.
 * Work that touches storage or the network runs on the io scheduler and returns to the main
 * thread, which usually ends in a refresh of the fragment. A translation is saved in the message's
 * localExt under EXT_TRANSLATE, and ExtBubbleHideAction clears it again. Errors of that background
 * work go to MLog.
 */
package com.drarezo.session.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import android.widget.PopupMenu;

import com.branoro.connect.R;
import com.drarezo.im.api.manager.MiXinManagerKt;
import com.drarezo.im.api.manager.NonTraceManagerKt;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.ChatEnv;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.session.chat.V5ChatCellHolder;
import com.drarezo.session.chat.V5ChatFragment;
import com.drarezo.tanslate.TranslateHelper;
import com.drarezo.tanslate.TranslateParams;
import com.drarezo.util.ToastUtils;

import java.util.concurrent.Callable;

import app.chat.callables.BubbleHideCallable;
import app.core.im.client.chat.ChatManagerProvider;
import app.data.manager.MessageDao;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The long-press menus of a chat's rows: on a bubble copy, translate (into its extra bubble),
 * recall (one's own message) and delete; on the extra bubble, hide it.
 */
public final class ChatPopupMenuHelper {
    /** The localExt key of a message's translation, which its extra bubble shows. */
    public static final String EXT_TRANSLATE = "translate";

    /**
     * The class has only static members, and the private constructor keeps it from being created.
     */
    private ChatPopupMenuHelper() {
    }

    /**
     * Each item uses its string resource id both as item id and as title, so the click listener
     * can compare against the same constants; the menu is anchored to the bubble.
     */
    public static void showBubbleMenu(V5ChatFragment chat, V5ChatCellHolder holder, IMMessage message) {
        Context context = holder.itemView.getContext();
        boolean secret = NonTraceManagerKt.isNonTrackMsg(message) || MiXinManagerKt.isMiXinMsg(message);
        // Without a mid only copy can be offered; for example, a plain message with an empty mid
        // gets just the copy item, and a secret one with an empty mid gets an empty menu.
        boolean stored = !TextUtils.isEmpty(message.getMid());
        PopupMenu menu = new PopupMenu(context, holder.bubbleLayout);
        if (!secret) {
            menu.getMenu().add(0, R.string.p_session_chat_copy, 0, R.string.p_session_chat_copy);
        }
        // Translation needs both a mid and TranslateHelper.suit accepting the message.
        if (stored && TranslateHelper.Companion.suit(context, message)) {
            menu.getMenu().add(0, R.string.p_session_chat_translate, 0, R.string.p_session_chat_translate);
        }
        if (stored && message.isSender()) {
            menu.getMenu().add(0, R.string.p_session_chat_recall, 0, R.string.p_session_chat_recall);
        }
        if (stored) {
            menu.getMenu().add(0, R.string.p_session_chat_delete, 0, R.string.p_session_chat_delete);
        }
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.string.p_session_chat_copy) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label, and its text is what getCommonText gives for the
                // message.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ChatMessageHelper.getCommonText(context, message)));
            } else if (id == R.string.p_session_chat_translate) {
                // map sits before observeOn, so saving the translation runs on the io thread, and
                // the refresh on the main thread already reads the saved value.
                TranslateHelper.Companion.translate(context, new TranslateParams(ChatMessageHelper.getCommonText(context, message), ""))
                        .map(result -> {
                            message.setLocalExtValue(EXT_TRANSLATE, result.getTranslated());
                            MessageDao.getInstance().createOrUpdateForNotify(message);
                            return result;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> chat.refresh(), MLog::e);
            } else if (id == R.string.p_session_chat_recall) {
                // The sender name is read on the main thread before the call and is null when
                // there is no current user info.
                String name = MucSdk.curUserInfo() == null ? null : MucSdk.curUserInfo().getName();
                Observable.fromCallable(() -> ChatManagerProvider.instance().recall(message, name))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(recalled -> {
                            // A failed recall only shows a toast, and nothing is refreshed on this
                            // path.
                            if (!recalled) {
                                ToastUtils.showShort(context, R.string.p_session_chat_recall_failed);
                            }
                        }, MLog::e);
            } else if (id == R.string.p_session_chat_delete) {
                // The row is deleted by its mid; the returned value is ignored apart from
                // triggering the refresh.
                Observable.fromCallable(() -> MessageDao.getInstance().delete(message.getMid()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(n -> chat.refresh(), MLog::e);
            }
            // Every click, whatever the item, is reported as consumed.
            return true;
        });
        menu.show();
    }

    /** The long-press menu of a message's extra bubble: hide it. */
    @SuppressWarnings("unchecked")
    public static void showExtBubbleMenu(V5ChatFragment chat, V5ChatCellHolder holder, IMMessage message) {
        PopupMenu menu = new PopupMenu(holder.itemView.getContext(), holder.extBubble);
        // This is the menu's only item, so its listener does not check the id.
        menu.getMenu().add(0, R.string.p_session_chat_hide, 0, R.string.p_session_chat_hide);
        menu.setOnMenuItemClickListener(item -> {
            // The cast to Callable<Object> is what the unchecked-warning suppression on this
            // method covers; the callable runs on io, and the chat refreshes afterwards.
            Observable.fromCallable((Callable<Object>) new BubbleHideCallable(message, chat))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(m -> chat.refresh(), MLog::e);
            return true;
        });
        menu.show();
    }

    /** Hides a message's extra bubble. */
    public static final class ExtBubbleHideAction {
        private ExtBubbleHideAction() {
        }

        /**
         * Drops the message's translation; a stored message keeps the change (a roamed one, shown
         * from the server's history, is not stored here).
         */
        public static void hideExtBubble(IMMessage message, ChatEnv env) {
            // The translation is dropped in memory first, so the caller's copy changes even when
            // nothing is saved.
            message.setLocalExtValue(EXT_TRANSLATE, null);
            // A roaming message is changed only in memory, while any other message is written back
            // through MessageDao.
            if (!env.isRoaming()) {
                MessageDao.getInstance().createOrUpdateForNotify(message);
            }
        }
    }
}
