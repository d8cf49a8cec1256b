/*
 * Fills a mail account's store and transport URIs from an address, a password and a backend
 * MailConfig. For an Exchange type, one gateway URI is built and used for both. Otherwise the
 * config url is split into an incoming and an outgoing server, and the credentials are put into
 * each. The config itself is kept on the account as JSON.
 */
package app.core.mail.account;

import com.drarezo.mail.Account;
import com.drarezo.mail.MailConfig;
import com.google.gson.Gson;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.exchange.ExchangeStore;

import java.net.URI;
import java.util.Locale;
import java.util.UUID;

/**
 * Makes an account (not yet stored) from an address, its password and a server configuration of
 * the backend: an Exchange configuration's url is the gateway, an IMAP one's the IMAP and SMTP
 * servers ("imap://host:port;smtp://host:port", "+ssl"/"+tls" after the type for TLS).
 */
public class AccountFactory {
    /**
     * The key under which update stores the MailConfig JSON on the account.
     */
    public static final String EXTRA_CONFIG = "extra_config";

    public static Account create(String email, String password, MailConfig config) {
        // Each new account gets a random UUID, which AccountManager later uses to tell accounts
        // apart.
        return update(new Account(UUID.randomUUID().toString()), email, password, config);
    }

    /**
     * Points the account at the address, password and configuration.
     */
    public static Account update(Account account, String email, String password, MailConfig config) {
        account.setEmail(email);
        // The real address is set only the first time, so a later update keeps the one it already
        // had.
        if (account.getRealEmail() == null) {
            account.setRealEmail(email);
        }
        // The type is matched case-insensitively by substring, so a type such as "MS-Exchange"
        // also counts as Exchange.
        if (config.getEmailType().toLowerCase(Locale.US).contains("exchange")) {
            URI gateway = URI.create(config.getUrl());
            boolean https = "https".equalsIgnoreCase(gateway.getScheme());
            // A gateway without an explicit port gets 443 for https and 80 otherwise.
            int port = gateway.getPort() > 0 ? gateway.getPort() : https ? 443 : 80;
            // An empty path or "/" gives null, and one trailing slash is removed, so "/ews/"
            // becomes "/ews".
            String path = gateway.getPath() == null || gateway.getPath().isEmpty() || gateway.getPath().equals("/")
                    ? null : gateway.getPath().replaceAll("/$", "");
            String uri = RemoteStore.createStoreUri(new ServerSettings(ExchangeStore.TYPE, gateway.getHost(), port,
                    https ? ConnectionSecurity.SSL_TLS_REQUIRED : ConnectionSecurity.NONE, email, password, path));
            account.setStoreUri(uri);
            account.setTransportUri(uri);
        } else {
            // The url must hold two servers separated by ";": the first is for incoming mail, the
            // second for sending. Without a second part, servers[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] servers = config.getUrl().split(";");
            account.setStoreUri(withCredentials(servers[0], email, password));
            account.setTransportUri(withCredentials(servers[1], email, password));
        }
        account.setExtra(EXTRA_CONFIG, new Gson().toJson(config));
        return account;
    }

    private static String withCredentials(String server, String email, String password) {
        // Decoding and re-encoding keeps the server's type, host, port, security and path, and
        // swaps in this address and password as the credentials.
        ServerSettings settings = RemoteStore.decodeStoreUri(server.trim());
        return RemoteStore.createStoreUri(new ServerSettings(settings.type, settings.host, settings.port,
                settings.connectionSecurity, email, password, settings.path));
    }
}
