package app.server.config;

import android.text.TextUtils;

import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.McPreferences;

import org.json.JSONObject;

/**
 * The OSS (file storage) hosts: the "file_oss" entry of the server configuration, which the
 * splash's fetch keeps as "oss_config" (CustomAspect); the build's base host until then.
 */
public final class ServerConfig {
    private final String mainHost;
    private final String tranHost;

    private ServerConfig(String mainHost, String tranHost) {
        this.mainHost = mainHost;
        this.tranHost = tranHost;
    }

    public static ServerConfig get() {
        String fallback = BuildConfigHelper.baseHost();
        JSONObject oss = new JSONObject();
        String json = McPreferences.getDefault().getString("oss_config", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                oss = new JSONObject(json);
            } catch (Exception ignored) {
                // not JSON: the fallback
            }
        }
        return new ServerConfig(oss.optString("mainHost", fallback), oss.optString("tranHost", fallback));
    }

    public String getMainHost() {
        return mainHost;
    }

    public String getTranHost() {
        return tranHost;
    }
}
