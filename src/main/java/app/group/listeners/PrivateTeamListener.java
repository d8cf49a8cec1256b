/*
 * Passes each TeamPrivateListener result, made of the invited ID, nickname and third string,
 * straight to the PrivateGroupActivity it was built with. On ON_DESTROY it runs the shared
 * LifecycleListenerDefaults remove routine on itself.
 */
package app.group.listeners;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.im.api.listener.TeamPrivateListener;
import com.drarezo.session.activity.PrivateGroupActivity;

import app.im.lifecycle.LifecycleListenerDefaults;

public final class PrivateTeamListener implements TeamPrivateListener {
	public final PrivateGroupActivity activity;

	public PrivateTeamListener(PrivateGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(String invitedID, String invitedNickName, String aamPanel) {
        this.activity.onTeamPrivateResult(invitedID, invitedNickName, aamPanel);
	}

	/**
	 * Called automatically only if this listener is registered as a Lifecycle observer; otherwise
	 * remove needs an explicit call.
	 */
	@Override
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void remove() {
        LifecycleListenerDefaults.$default$remove(this);
    }
}
