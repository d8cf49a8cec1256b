/*
 * Wraps hiding a message's extended bubble as a Callable for deferred execution. call performs the
 * hide with the stored ChatEnv and returns the same message.
 */
package app.chat.callables;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.chat.ChatEnv;
import com.drarezo.session.utils.ChatPopupMenuHelper;

import java.util.concurrent.Callable;

public final class BubbleHideCallable implements Callable {
	public final IMMessage message;
	public final ChatEnv env;

	public BubbleHideCallable(IMMessage message, ChatEnv env) {
		this.message = message;
		this.env = env;
	}

	@Override
	public final Object call() throws Exception {
		// Returning the message lets a later step act on it; if hideExtBubble throws, the
		// exception propagates and nothing is returned.
		IMMessage message = this.message;
		ChatPopupMenuHelper.ExtBubbleHideAction.hideExtBubble(message, this.env);
		return message;
	}
}
