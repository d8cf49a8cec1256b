package com.drarezo.im.network;

import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.core.request.RefreshOnlineStatusReq;
import com.google.gson.Gson;

import app.message.ImConnect;

/**
 * A request on the chat socket that waits for its answer (up to 15 s).
 */
public class ImRequest {

    private static final Gson GSON = new Gson();

    private final BaseInfo<?> request;
    private ImResponse response;

    public ImRequest(BaseInfo<?> request) {
        this.request = request;
    }

    /**
     * Asks the server which terminals of these users are online.
     */
    public static ImRequest prepareRefreshOnlineStatus(String[] users, String[] appkeys) {
        RefreshOnlineStatusReq.RefreshOnlineStatus data = new RefreshOnlineStatusReq.RefreshOnlineStatus();
        data.setUsers(users);
        data.setAppkeys(appkeys);
        return new ImRequest(RefreshOnlineStatusReq.build(data)).execute();
    }

    public ImRequest execute() {
        response = ImConnect.getInstance().request(request);
        return this;
    }

    /** True when no answer came or the answer is an error. */
    public boolean isFailed() {
        return response == null || !response.isSuccess();
    }

    public ImResponse response() {
        return response;
    }

    public <T> T parse(Class<T> type) {
        return response == null || response.getData() == null ? null : GSON.fromJson(response.getData(), type);
    }
}
