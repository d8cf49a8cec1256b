/*
 * Static fallbacks for ChatEnv: roaming, find-in-chat and quote preview all report false, and
 * toggling non-trace mode does nothing.
 */
package app.chat.listeners;

import com.drarezo.session.chat.ChatEnv;

public final class ChatEnvDefaults {
	
	public static boolean $default$isRoaming(ChatEnv env) {
		return false;
	}
	
	public static boolean $default$enableFindInChat(ChatEnv chatEnv) {
		return false;
	}
	
	public static boolean $default$isQuotePreview(ChatEnv chatEnv) {
		return false;
	}
	
	public static void $default$toggleNonTraceMode(ChatEnv env) {
	}
	
}
