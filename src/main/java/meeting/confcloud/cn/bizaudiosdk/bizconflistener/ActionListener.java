package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

/**
 * Told how the SDK's authorisation and initialisation went: code 0 = ready; 2/4/10001 = refused by
 * the server (sid: its status), 10002 = request failed, 10003 = no network, 10004 = identity
 * expired, 1003 = not initialised, any other = the engine's initialisation error.
 */
public interface ActionListener {
    void onAction(int code, long sid, String msg);
}
