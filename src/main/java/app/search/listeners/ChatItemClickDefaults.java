/*
 * Gives static fallback bodies for the RoamDetailChatAdapter.OnChatItemClickListener callbacks,
 * each taking the listener as its first argument followed by the callback's own parameters. The
 * void fallbacks do nothing, so avatar, bubble, file, net-disk, read-state, notice, rich-text and
 * tips events are dropped when one of them is used. The boolean fallbacks cover the avatar, bubble
 * and ext-bubble long presses.
 */
package app.search.listeners;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.biz.model.ElementMsgCard;
import com.drarezo.search.adapter.RoamDetailChatAdapter;
import com.drarezo.session.chat.V5ChatCellHolder;

import java.util.Set;

public final class ChatItemClickDefaults {
	
	/**
	 * Ignores the view, message and position and always returns false, so a caller reading the
	 * result sees the avatar long press as not handled.
	 */
	public static boolean $default$onAvatarLongClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, View view, IMMessage message, int position) {
		return false;
	}
	
	public static void $default$onFileLeftClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, IMMessage message) {
	}
	
	public static void $default$onBubbleClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, V5ChatCellHolder holder, IMMessage message, int position) {
	}
	
	public static void $default$onMineAvatarClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener) {
	}
	
	public static void $default$onExtBubbleClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, V5ChatCellHolder holder, IMMessage message, int position) {
	}
	
	public static void $default$onMsgCardClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, View view, IMMessage message, ElementMsgCard card) {
	}
	
	/**
	 * The two strings, the int and the fastjson JSONObject are all ignored, and no net-disk action
	 * happens.
	 */
	public static void $default$onNetDiskLeftClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, String sid, String appKey, int position, JSONObject resultMessage) {
	}
	
	public static void $default$onReadStateClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, int read, int unread, IMMessage message) {
	}
	
	/**
	 * Always returns false whatever the holder, message or position, so the ext-bubble long press
	 * is reported as not handled.
	 */
	public static boolean $default$onExtBubbleLongClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, V5ChatCellHolder holder, IMMessage message, int position) {
		return false;
	}
	
	public static void $default$onFileRightClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, IMMessage message) {
	}
	
	/**
	 * Always returns false for every input, reporting the ordinary bubble long press as not
	 * handled.
	 */
	public static boolean $default$onBubbleLongClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, V5ChatCellHolder holder, IMMessage message, int position) {
		return false;
	}
	
	public static void $default$onNoticeClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, View view, IMMessage message) {
	}
	
	/**
	 * The Set is raw-typed, so no element type is checked; the fallback ignores both the set and
	 * the flag.
	 */
	public static void $default$onCheckChange(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, Set set, boolean checked) {
	}
	
	public static void $default$onAvatarClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, View view, IMMessage message, int position) {
	}
	
	public static void $default$onTipsBtnClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, V5ChatCellHolder holder, IMMessage message, int position) {
	}
	
	public static void $default$onOnLineWpsRightClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, IMMessage message, String from) {
	}
	
	public static void $default$onRichTextClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, View view, IMMessage message, int position) {
	}
	
	public static void $default$onNetDiskRightClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, IMMessage message, String appKey, String resultMessage) {
	}
	
	public static void $default$onHasRead(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, IMMessage message, int position) {
	}
	
	public static void $default$onOnLineWpsLeftClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener, IMMessage message, String from) {
	}
	
	public static void $default$onOppositeAvatarClick(RoamDetailChatAdapter.OnChatItemClickListener onChatItemClickListener) {
	}
	
}
