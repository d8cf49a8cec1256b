/*
 * A single worker thread runs every connect attempt, and login is an ordinary blocking request
 * matched by sq through the pending map. The volatile client field names the live socket; each
 * socket callback and each connect step checks it, so work for a closed or replaced socket is
 * dropped. status goes CONNECTING, LOGINING, then LOGIN_SUCCESS, DISCONNECT or a login failure,
 * with KICKED from a kick push.
 */
package app.message;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.listener.HeartBeatListener;
import com.drarezo.im.api.listener.OnlineStatusListener;
import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.OnlineStatus;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.core.request.SyncDoneReq;
import com.drarezo.im.network.ImResponse;
import com.drarezo.im.network.SocketClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.core.im.message.PcStatus;
import app.core.im.message.RequestEncoder;
import app.core.sdk.internal.manager.ImLogger;
import app.core.sdk.internal.manager.SqGenerator;
import app.data.manager.ReceiptQueue;

/**
 * The chat connection of the IM client: opens the chat socket, logs in with the MUC account,
 * matches answers with their requests by sq, hands pushed messages to MessageReceiver, sends the
 * heartbeat, and reports its status to the StatusListeners. ConnectUtil's loop calls
 * {@link #reconnect()} after a drop; a kick, a refused login or {@link #close()} stop that.
 */
public final class ImConnect implements SocketClient.Listener {

    /**
     * Service (sid) and command (cid) names used in frames; a request or push is identified by the
     * pair, e.g. talk/msg or user/login.
     */
    public static final String SID_USER = "user";
    public static final String CID_LOGIN = "login";
    public static final String CID_KICK = "kick";
    public static final String CID_HEARTBEAT = "heartbeat";
    public static final String SID_TALK = "talk";
    public static final String CID_MSG = "msg";
    public static final String CID_OFF_MSG = "offMsg";
    public static final String SID_SYNC = "sync";
    public static final String CID_ONLINE_STATUS = "onlineStatus";

    /**
     * Socket connect timeout; a request waits at most REQUEST_TIMEOUT_MS for its answer before
     * request() returns null.
     */
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final long REQUEST_TIMEOUT_MS = 15_000;

    private static final ImConnect INSTANCE = new ImConnect();

    /**
     * A single thread, so connect attempts run one after another and never overlap; daemon threads
     * do not keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> daemon(r, "im-connect"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "im-heartbeat"));
    /**
     * Requests awaiting answers, keyed by sq; onFrame completes them, and failPending releases
     * them when the socket goes away.
     */
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private volatile SocketClient client;
    private volatile StatusCode status = StatusCode.UNLOGIN;
    private volatile MIMSdkOption option;
    private volatile boolean closedByUser;
    private ScheduledFuture<?> heartbeat;

    public static ImConnect getInstance() {
        return INSTANCE;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public StatusCode getStatus() {
        return status;
    }

    /**
     * Stores the options and clears closedByUser before queuing, so the queued doConnect(true)
     * proceeds and may replace a logged-in connection.
     */
    public void connect(MIMSdkOption option) {
        this.option = option;
        closedByUser = false;
        worker.execute(() -> doConnect(true));
    }

    /**
     * Connects again after the connection dropped; does nothing while connected, after a kick or
     * a refused login, or after close().
     */
    public void reconnect() {
        // Only DISCONNECT allows a retry; any other status, such as KICKED or a failed login,
        // skips it, as does a missing option.
        if (option != null && !closedByUser && StatusCode.DISCONNECT.equals(status)) {
            worker.execute(() -> doConnect(false));
        }
    }

    public void close() {
        // closedByUser is set first so an already queued doConnect returns early; client is
        // cleared before closing so onClosed ignores this socket, which is why pending requests
        // and status are handled here instead.
        closedByUser = true;
        SocketClient c = client;
        client = null;
        stopHeartbeat();
        if (c != null) {
            c.close();
            failPending();
            setStatus(StatusCode.DISCONNECT);
        }
    }

    /**
     * Sends one frame on the chat socket; false when not connected.
     */
    public boolean send(byte[] frame) {
        SocketClient c = client;
        return c != null && c.sendRequest(frame);
    }

    /**
     * Sends a request and waits for its answer; null when it could not be sent or no answer came
     * in time.
     */
    public ImResponse request(BaseInfo<?> request) {
        // The pending entry is registered before the frame is sent, so an answer that arrives
        // quickly is still matched.
        Pending p = new Pending(request.getCid());
        pending.put(request.getSq(), p);
        try {
            if (!send(RequestEncoder.encode(request))) {
                return null;
            }
            // A timeout throws and yields null; failPending completes the future with null, so a
            // dropped socket ends the wait at once instead of after 15 s.
            return p.future.get(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        } finally {
            pending.remove(request.getSq());
        }
    }

    private void doConnect(boolean fresh) {
        MIMSdkOption o = option;
        if (o == null || closedByUser) {
            return;
        }
        // While logged in, a reconnect does nothing, but a fresh connect tears the old socket
        // down; client is cleared first so that socket's onClosed returns early.
        if (StatusCode.LOGIN_SUCCESS.equals(status) && client != null) {
            if (!fresh) {
                return;
            }
            // a new login (account or token) replaces the current connection
            SocketClient old = client;
            client = null;
            old.close();
            stopHeartbeat();
        }
        setStatus(StatusCode.CONNECTING);
        SocketClient c = new SocketClient("im-chat", this);
        try {
            c.connect(o.host, o.port, CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            ImLogger.getInstance().info("connect " + o.host + ":" + o.port + " failed: " + e.getMessage());
            setStatus(StatusCode.DISCONNECT);
            return;
        }
        // Published before the login request because send() and the socket callbacks act only on
        // the current client.
        client = c;
        setStatus(StatusCode.LOGINING);
        Login login = new Login();
        login.uid = o.username;
        login.empId = o.empId;
        login.appKey = o.appKey;
        login.token = o.token;
        BaseInfo<Login> req = new BaseInfo<>();
        req.setSid(SID_USER);
        req.setCid(CID_LOGIN);
        req.setSq(SqGenerator.getInstance().generateSq());
        req.setData(login);
        // Blocks the worker thread for up to REQUEST_TIMEOUT_MS; for a successful answer, onFrame
        // has already set LOGIN_SUCCESS before this returns.
        ImResponse answer = request(req);
        // If close() or onClosed changed client while this waited, they already set the status, so
        // this attempt stops.
        if (client != c) {
            return;
        }
        // No answer is treated as a drop and sets DISCONNECT, which reconnect can retry; a refused
        // answer stores a status built from the server's code.
        if (answer == null) {
            client = null;
            c.close();
            setStatus(StatusCode.DISCONNECT);
        } else if (!answer.isSuccess()) {
            client = null;
            c.close();
            setStatus(StatusCode.loginFailed(answer.getCode()));
        } else {
            startHeartbeat(o.heartbeatInterval);
            ReceiptQueue.getInstance().receipt();
        }
    }

    @Override
    public void onFrame(SocketClient c, byte[] payload) {
        ImResponse response;
        try {
            response = ImResponse.parse(payload);
        } catch (RuntimeException e) {
            ImLogger.getInstance().error(e);
            return;
        }
        // A frame answers a request only when both its sq and cid match a pending entry; anything
        // else, including an answer that came after the timeout, is handled as a push.
        Pending p = pending.get(response.getSq());
        if (p != null && p.cid.equals(response.getCid())) {
            if (CID_LOGIN.equals(response.getCid()) && response.isSuccess()) {
                // before anything the server pushes after the login answer is handled
                setStatus(StatusCode.LOGIN_SUCCESS);
            }
            p.future.complete(response);
            return;
        }
        try {
            dispatch(c, response);
        } catch (Exception e) {
            ImLogger.getInstance().error(e);
        }
    }

    private void dispatch(SocketClient c, ImResponse response) throws Exception {
        String sid = response.getSid();
        String cid = response.getCid();
        if (SID_TALK.equals(sid) && (CID_MSG.equals(cid) || CID_OFF_MSG.equals(cid))) {
            MessageReceiver.getInstance().handleResponse(response);
            // An offMsg frame without a msgs field closes the offline delivery, so the sync-done
            // request is sent; frames that carry msgs do not send it.
            if (CID_OFF_MSG.equals(cid) && (response.getData() == null || !response.getData().has("msgs"))) {
                syncDone();
            }
        } else if (SID_USER.equals(sid) && CID_KICK.equals(cid)) {
            // Only a kick on the live socket counts; KICKED is set before close(), so if onClosed
            // fires for this socket it finds client cleared and returns.
            if (c == client) {
                client = null;
                stopHeartbeat();
                setStatus(StatusCode.KICKED);
                c.close();
            }
        } else if (SID_SYNC.equals(sid) && CID_ONLINE_STATUS.equals(cid) && response.getData() != null) {
            JsonElement list = response.getData().get("list");
            List<OnlineStatus> statuses = list == null || !list.isJsonArray() ? new ArrayList<>()
                    : gson.fromJson(list, new TypeToken<List<OnlineStatus>>() {
            }.getType());
            for (OnlineStatus s : statuses) {
                if (MIMClient.getUsername() != null && MIMClient.getUsername().equals(s.getId())) {
                    // The flag's bit value 2 is read as the PC-online state; e.g. flag 3 gives
                    // true, and flag 1 or null gives false. pcChange is posted only when this
                    // differs from PcStatus.
                    boolean pc = s.getOnlineFlag() != null && (s.getOnlineFlag() & 2) != 0;
                    if (PcStatus.instance.isOnline() != pc) {
                        PcStatus.instance.setOnline(pc);
                        ListenerRegistry.getInstance().get(OnlineStatusListener.class).async().forEach(l -> l.pcChange(pc));
                    }
                }
            }
            // change runs on the calling thread through sync(), while the pcChange calls above
            // were only posted.
            ListenerRegistry.getInstance().get(OnlineStatusListener.class).sync().forEach(l -> l.change(statuses));
        }
    }

    private void syncDone() {
        SyncDoneReq req = new SyncDoneReq();
        SyncDoneReq.Data data = new SyncDoneReq.Data();
        data.setTimestamp(System.currentTimeMillis());
        req.setData(data);
        send(RequestEncoder.encode(req));
    }

    @Override
    public void onClosed(SocketClient c, IOException cause) {
        // Callbacks from a socket that is no longer current are ignored, so a replaced or closed
        // connection cannot reset the status.
        if (c != client) {
            return;
        }
        client = null;
        stopHeartbeat();
        failPending();
        StatusCode s = status;
        // A KICKED or LOGIN_FAILED status is kept on close, so reconnect, which needs DISCONNECT,
        // stays idle.
        if (!StatusCode.KICKED.equals(s) && !StatusCode.LOGIN_FAILED.equals(s)) {
            setStatus(StatusCode.DISCONNECT);
        }
    }

    private void failPending() {
        for (Pending p : pending.values()) {
            p.future.complete(null);
        }
    }

    private synchronized void startHeartbeat(int intervalSeconds) {
        stopHeartbeat();
        if (client == null) {
            return;
        }
        // Intervals below one second are raised to one, e.g. 0 becomes 1; the first beat comes one
        // interval after login.
        int interval = Math.max(1, intervalSeconds);
        heartbeat = timer.scheduleAtFixedRate(() -> {
            BaseInfo<Object> beat = new BaseInfo<>();
            beat.setSid(SID_USER);
            beat.setCid(CID_HEARTBEAT);
            beat.setSq(SqGenerator.getInstance().generateSq());
            if (send(RequestEncoder.encode(beat))) {
                ListenerRegistry.getInstance().get(HeartBeatListener.class).sync().forEach(l -> l.beat(interval));
            }
        }, interval, interval, TimeUnit.SECONDS);
    }

    private synchronized void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
    }

    private void setStatus(StatusCode newStatus) {
        StatusCode old = status;
        status = newStatus;
        // Listeners hear only of real changes: a new status, or the same status with another
        // reason; e.g. a repeated DISCONNECT is neither logged nor posted again.
        if (!newStatus.equals(old) || newStatus.getReason() != old.getReason()) {
            ImLogger.getInstance().info("status " + newStatus);
            ListenerRegistry.getInstance().get(StatusListener.class).async().forEach(l -> l.onStatus(newStatus));
        }
    }

    private static final class Pending {
        final String cid;
        final CompletableFuture<ImResponse> future = new CompletableFuture<>();

        Pending(String cid) {
            this.cid = cid;
        }
    }

    /** The data of the user/login request. */
    static final class Login {
        @SerializedName("uid")
        String uid;
        @SerializedName("empId")
        String empId;
        @SerializedName("appKey")
        String appKey;
        @SerializedName("token")
        String token;
    }
}
