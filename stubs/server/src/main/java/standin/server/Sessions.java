package standin.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The MUC logins: each accessToken with its user, app and device.
 */
public final class Sessions {
    public static final class Session {
        public final Seed.User user;
        public final String appKey;
        public final String deviceId;

        Session(Seed.User user, String appKey, String deviceId) {
            this.user = user;
            this.appKey = appKey;
            this.deviceId = deviceId;
        }
    }

    private final Map<String, Session> byToken = new ConcurrentHashMap<>();

    /**
     * A new login of the user: its accessToken.
     */
    public String open(Seed.User user, String appKey, String deviceId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, new Session(user, appKey, deviceId));
        return token;
    }

    /**
     * The login of this accessToken, or null.
     */
    public Session get(String token) {
        return token == null ? null : byToken.get(token);
    }
}
