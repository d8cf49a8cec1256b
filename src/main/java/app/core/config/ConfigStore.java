package app.core.config;

import app.core.server.ServerConfigRepository;
import com.drarezo.sysconfig.ServerInfoResult;
import com.drarezo.sysconfig.SysConfigLiveData;

import java.util.HashMap;
import java.util.List;

/**
 * The server configuration as the app reads it (code, key -> value) and observes it: one
 * SysConfigLiveData, filled by the splash's fetch and, until then, by the last fetch's answer.
 */
public final class ConfigStore {
    private static SysConfigLiveData configs;

    private ConfigStore() {
    }

    public static synchronized SysConfigLiveData get() {
        if (configs == null) {
            configs = new SysConfigLiveData(new HashMap<>());
            List<ServerInfoResult> saved = ServerConfigRepository.savedServers();
            if (saved != null) {
                configs.updateConfigs(saved);
            }
        }
        return configs;
    }
}
