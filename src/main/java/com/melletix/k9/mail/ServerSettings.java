/*
 * An immutable holder of one server's decoded URI parts; every field is final and set once by the
 * constructor.
 */
package com.melletix.k9.mail;

/**
 * The settings of one server of an account, as its URI holds them
 * (type[+ssl|+tls]://user:password@host:port[/path]).
 */
public class ServerSettings {
    public final String type;
    public final String host;
    public final int port;
    /**
     * JavaMailMessages reads it to add "s" to the protocol for SSL/TLS, or to require STARTTLS.
     */
    public final ConnectionSecurity connectionSecurity;
    /**
     * A null username turns SMTP authentication off in JavaMailMessages.session.
     */
    public final String username;
    public final String password;
    public final String path;

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
                          String username, String password, String path) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.username = username;
        this.password = password;
        this.path = path;
    }
}
