/*
 * Sends encoded requests over a socket of its own and hands each reply back to the caller that
 * sent it. Each reply is matched by its sq through a one-shot queue that request() registers in
 * answers before sending. onFrame runs as the socket's listener and removes that queue when the
 * reply arrives. Frames of the four push cids, and replies with no waiting queue, go to pushes for
 * the test to read.
 */
package com.drarezo.im;

import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.network.ImResponse;
import com.drarezo.im.network.SocketClient;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.core.im.message.RequestEncoder;
import app.core.sdk.internal.manager.SqGenerator;

/**
 * A second IM user in the same test: the app's own chat connection classes (SocketClient,
 * RequestEncoder, ImResponse) on a connection of its own, beside the one MIMClient holds.
 */
public final class PeerClient implements SocketClient.Listener {

    /**
     * Registers this object as the listener, so every frame the socket receives reaches onFrame.
     */
    private final SocketClient client = new SocketClient("peer", this);
    /**
     * Keyed by request sq; request() adds an entry and onFrame removes it, possibly on another
     * thread, hence the concurrent map. An entry whose reply never comes stays in the map.
     */
    private final Map<Integer, BlockingQueue<ImResponse>> answers = new ConcurrentHashMap<>();
    /**
     * Unbounded, and filled only by onFrame; tests take from it to see messages, kicks and status
     * changes the server sends unasked.
     */
    public final BlockingQueue<ImResponse> pushes = new LinkedBlockingQueue<>();

    public PeerClient(int port) throws IOException {
        client.connect("127.0.0.1", port, 5000);
    }

    public ImResponse login(String uid, String appKey, String token) throws InterruptedException {
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("appKey", appKey);
        data.addProperty("token", token);
        BaseInfo<JsonObject> req = new BaseInfo<>();
        req.setSid("user");
        req.setCid("login");
        // A fresh sq, so the reply can be told apart from other requests in flight on this
        // connection.
        req.setSq(SqGenerator.getInstance().generateSq());
        req.setData(data);
        return request(req);
    }

    public ImResponse request(BaseInfo<?> req) throws InterruptedException {
        BlockingQueue<ImResponse> q = new LinkedBlockingQueue<>();
        // The queue is registered before sending, so a reply that arrives before poll starts still
        // finds it.
        answers.put(req.getSq(), q);
        client.sendRequest(RequestEncoder.encode(req));
        // Returns null if no reply with this sq arrives within 10 seconds.
        return q.poll(10, TimeUnit.SECONDS);
    }

    public void close() {
        client.close();
    }

    @Override
    public void onFrame(SocketClient c, byte[] payload) {
        ImResponse r = ImResponse.parse(payload);
        String cid = r.getCid();
        // These cids count as pushes even when their sq equals a pending request's, so a push is
        // never handed to a request() caller.
        boolean push = "msg".equals(cid) || "offMsg".equals(cid) || "onlineStatus".equals(cid) || "kick".equals(cid);
        // remove() makes each queue take one reply; a second frame with the same sq finds no queue
        // and goes to pushes.
        BlockingQueue<ImResponse> q = push ? null : answers.remove(r.getSq());
        if (q != null) {
            q.add(r);
        } else {
            pushes.add(r);
        }
    }

    @Override
    public void onClosed(SocketClient c, IOException cause) {
    }
}
