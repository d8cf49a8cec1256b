/*
 * Relays unread-count changes to V5ChatActivity's static handler for the activity it holds. On
 * ON_DESTROY it runs the shared LifecycleListenerDefaults remove routine on itself.
 */
package app.chat.listeners;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.im.api.listener.UnreadListener;
import com.drarezo.session.chat.V5ChatActivity;

import app.im.lifecycle.LifecycleListenerDefaults;

public final class ChatUnreadListener implements UnreadListener {
	public final V5ChatActivity activity;

	public ChatUnreadListener(V5ChatActivity listener) {
		this.activity = listener;
	}

	@Override
	public final void change(int unreadCount) {
        V5ChatActivity.onUnreadCountChange(activity, unreadCount);
	}

	/**
	 * The annotation takes effect only after this object is added as an observer to a Lifecycle.
	 */
	@Override
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void remove() {
        LifecycleListenerDefaults.$default$remove(this);
    }
}
