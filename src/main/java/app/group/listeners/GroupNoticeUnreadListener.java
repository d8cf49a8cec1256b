/*
 * Relays unread-count changes to GroupNoticeActivity's static handler for the activity it was
 * built with. On ON_DESTROY it runs the shared LifecycleListenerDefaults remove routine on itself.
 */
package app.group.listeners;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.im.api.listener.UnreadListener;
import com.drarezo.session.activity.GroupNoticeActivity;

import app.im.lifecycle.LifecycleListenerDefaults;

public final class GroupNoticeUnreadListener implements UnreadListener {
	public final GroupNoticeActivity activity;

	public GroupNoticeUnreadListener(GroupNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void change(int count) {
        GroupNoticeActivity.onUnreadCountChange(activity, count);
	}

	/**
	 * The annotation fires only when this object is registered as an observer of a Lifecycle;
	 * otherwise remove must be called directly.
	 */
	@Override
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void remove() {
        LifecycleListenerDefaults.$default$remove(this);
    }
}
