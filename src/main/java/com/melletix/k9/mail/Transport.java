/*
 * An abstract outgoing server whose static getInstance picks the implementation from an account's
 * transport URI; implementations provide open, sendMessage and close.
 */
package com.melletix.k9.mail;

import android.content.Context;

import com.drarezo.mail.Account;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.exchange.ExchangeStore;
import com.melletix.k9.mail.store.exchange.ExchangeTransport;
import com.melletix.k9.mail.transport.SmtpTransport;

/**
 * A mail account's outgoing server.
 */
public abstract class Transport {

    /**
     * The account's transport: SMTP, or the Exchange gateway for an Exchange account.
     */
    public static Transport getInstance(Context context, Account account) throws MessagingException {
        ServerSettings settings = RemoteStore.decodeStoreUri(account.getTransportUri());
        // Only the decoded type chooses the Exchange gateway, which is built from the account
        // rather than from these settings. Any other type goes to SMTP with the decoded host,
        // port, security and credentials.
        if (ExchangeStore.TYPE.equals(settings.type)) {
            return new ExchangeTransport(account);
        }
        return new SmtpTransport(settings);
    }

    public abstract void open() throws MessagingException;

    public abstract void close();

    public abstract void sendMessage(Message message) throws MessagingException;
}
