/*
 * Turns an account's store URI into ServerSettings and back, and picks the store implementation
 * from the decoded type. decodeStoreUri and createStoreUri mirror each other on the security
 * suffix of the scheme, the URL-encoded user and password, host, port and optional path.
 * getInstance decodes the URI first, then hands the settings to the Exchange or IMAP store.
 */
package com.melletix.k9.mail.store;

import com.drarezo.mail.Account;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.Store;
import com.melletix.k9.mail.store.exchange.ExchangeStore;
import com.melletix.k9.mail.store.imap.ImapStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A store on a server, reached through the account's store URI
 * {@code type[+ssl|+tls]://user:password@host:port[/path]} (user and password URL-encoded).
 */
public abstract class RemoteStore extends Store {

    /**
     * The account's store: the Exchange gateway or IMAP, by the URI's type.
     */
    public static Store getInstance(Account account) throws MessagingException {
        ServerSettings settings = decodeStoreUri(account.getStoreUri());
        if (ExchangeStore.TYPE.equals(settings.type)) {
            return new ExchangeStore(account, settings);
        }
        // The IMAP store is built from the settings alone; the Exchange store also needs the
        // account.
        if (ImapStore.TYPE.equals(settings.type)) {
            return new ImapStore(settings);
        }
        // Any other type ends here, including a scheme with an unknown suffix such as "imap+foo",
        // whose whole scheme stays the type.
        throw new MessagingException("Unsupported store type " + settings.type);
    }

    public static ServerSettings decodeStoreUri(String uri) {
        // The URI must contain "://": with indexOf returning -1, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int schemeEnd = uri.indexOf("://");
        String scheme = uri.substring(0, schemeEnd);
        String rest = uri.substring(schemeEnd + 3);
        ConnectionSecurity security = ConnectionSecurity.NONE;
        String type = scheme;
        // Only the two known suffixes are stripped; for example "imap+ssl" gives type "imap" with
        // SSL_TLS_REQUIRED, while plain "imap" keeps NONE.
        if (scheme.endsWith("+ssl")) {
            security = ConnectionSecurity.SSL_TLS_REQUIRED;
            type = scheme.substring(0, scheme.length() - 4);
        } else if (scheme.endsWith("+tls")) {
            security = ConnectionSecurity.STARTTLS_REQUIRED;
            type = scheme.substring(0, scheme.length() - 4);
        }
        String username = null;
        String password = null;
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            String userInfo = rest.substring(0, at);
            rest = rest.substring(at + 1);
            // The first ':' separates user from password; with none, the password stays null and
            // the whole user info is decoded as the user.
            int colon = userInfo.indexOf(':');
            username = decode(colon < 0 ? userInfo : userInfo.substring(0, colon));
            password = colon < 0 ? null : decode(userInfo.substring(colon + 1));
        }
        String path = null;
        // The path is cut off before the port is looked for and keeps its leading '/', e.g.
        // "/INBOX".
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            path = rest.substring(slash);
            rest = rest.substring(0, slash);
        }
        // Without a ':' the port is -1; a non-numeric port throws NumberFormatException.
        int colon = rest.lastIndexOf(':');
        String host = colon < 0 ? rest : rest.substring(0, colon);
        int port = colon < 0 ? -1 : Integer.parseInt(rest.substring(colon + 1));
        return new ServerSettings(type, host, port, security, username, password, path);
    }

    public static String createStoreUri(ServerSettings settings) {
        String scheme = settings.type;
        // Mirrors the two suffixes decodeStoreUri recognises; any other security value writes the
        // bare type.
        if (settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            scheme += "+ssl";
        } else if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            scheme += "+tls";
        }
        StringBuilder uri = new StringBuilder(scheme).append("://");
        // A password is written only after a username; with no username neither appears, nor does
        // the '@'.
        if (settings.username != null) {
            uri.append(encode(settings.username));
            if (settings.password != null) {
                uri.append(':').append(encode(settings.password));
            }
            uri.append('@');
        }
        // The port is always written, so a port of -1 becomes ":-1", which decodeStoreUri parses
        // back to -1.
        uri.append(settings.host).append(':').append(settings.port);
        if (settings.path != null) {
            uri.append(settings.path);
        }
        return uri.toString();
    }

    /**
     * UTF-8 is a charset every Java runtime must support, so the wrapped exception is not
     * expected; URLEncoder writes a space as '+'.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * URLDecoder turns '+' back into a space, matching encode.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
