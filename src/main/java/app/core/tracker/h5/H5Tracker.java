package app.core.tracker.h5;

import com.drarezo.mop.api.model.H5ActionMsg;
import com.google.gson.Gson;

import app.core.mop.manager.MopManager;

/**
 * Reports what the user does in H5 modules to the MOP server: the action with the module's
 * identifier, name, version and whether it was the first opening (the builder's fields).
 */
public final class H5Tracker {
    private static final H5Tracker INSTANCE = new H5Tracker();
    private final Gson gson = new Gson();

    private H5Tracker() {
    }

    public static H5Tracker getInstance() {
        return INSTANCE;
    }

    public void onH5Report(H5ActionMsg.Builder message) {
        MopManager.getInstance().report(gson.toJsonTree(message).getAsJsonObject());
    }
}
