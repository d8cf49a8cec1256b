package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's data, loaded from seed.json (the class path's, or the file a system property
 * standin.seed names) and then held in memory: apps, departments, users and the server
 * configuration. json() gives the whole file, for sections other parts read themselves.
 */
public final class Seed {
    public static final class Department {
        public String deptId;
        public String name;
        public String parentId;
    }

    public static final class User {
        public String account;
        public String password;
        public String uid;
        public String empId;
        public String name;
        public String email;
        public String mobile;
        public String gender;
        public List<String> deptIds = new ArrayList<>();
        /**
         * How many devices the user may bind (MDM); 0 = the user need not bind one.
         */
        public int maxDevices;
        public boolean fileDownloadLimit;
        /**
         * The uids of the user's friends (the contacts marked with a star).
         */
        public List<String> friends = new ArrayList<>();

        // state changed by requests
        public transient volatile String signature = "";
        public transient volatile String tokenPwd;
        public final transient Set<String> boundDevices = ConcurrentHashMap.newKeySet();
    }

    private final JsonObject json;
    private final Set<String> appKeys = ConcurrentHashMap.newKeySet();
    private final Map<String, Department> departments = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();

    private Seed(JsonObject json) {
        this.json = json;
        Gson gson = new Gson();
        for (JsonElement app : json.getAsJsonArray("apps")) {
            appKeys.add(app.getAsJsonObject().get("appKey").getAsString());
        }
        for (JsonElement element : json.getAsJsonArray("departments")) {
            Department department = gson.fromJson(element, Department.class);
            departments.put(department.deptId, department);
        }
        for (JsonElement element : json.getAsJsonArray("users")) {
            User user = gson.fromJson(element, User.class);
            users.put(user.account.toLowerCase(Locale.ROOT), user);
        }
    }

    static Seed load() throws IOException {
        String file = System.getProperty("standin.seed");
        try (InputStream in = file != null ? Files.newInputStream(Paths.get(file)) : Seed.class.getResourceAsStream("/seed.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Seed(new Gson().fromJson(reader, JsonObject.class));
        }
    }

    public JsonObject json() {
        return json;
    }

    public boolean isApp(String appKey) {
        return appKey != null && appKeys.contains(appKey);
    }

    /**
     * The user whose account or uid this is (case does not matter), or null.
     */
    public User user(String accountOrUid) {
        if (accountOrUid == null) {
            return null;
        }
        String key = accountOrUid.toLowerCase(Locale.ROOT);
        User user = users.get(key);
        if (user == null) {
            for (User u : users.values()) {
                if (u.uid.equalsIgnoreCase(key)) {
                    return u;
                }
            }
        }
        return user;
    }

    public Department department(String deptId) {
        return departments.get(deptId);
    }

    public JsonArray serverConfig() {
        return json.getAsJsonArray("serverConfig");
    }

    /** Every user, in seed order. */
    public java.util.Collection<User> users() {
        return users.values();
    }
}
