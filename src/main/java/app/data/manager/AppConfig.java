package app.data.manager;

import com.drarezo.im.api.MIMClient;

/**
 * The app values MessageCrypto needs: the package name and, from the IM settings, the AES key and
 * the MD5 salt.
 */
public final class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String packageName() {
        return MIMClient.getContext() == null ? null : MIMClient.getContext().getPackageName();
    }

    public String emk() {
        return MIMClient.getBuilder().emk;
    }

    public String r123() {
        return MIMClient.getBuilder().r123;
    }
}
