package com.melletix.k9.mail.store.exchange;

import com.drarezo.mail.Account;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Transport;

import java.util.Collections;

/**
 * Sends an Exchange account's messages through the gateway: a message appended to an Exchange
 * folder other than Drafts is sent (API/Email/sendMail/v2, or reply/forward by its headers).
 */
public class ExchangeTransport extends Transport {
    private final Account account;

    public ExchangeTransport(Account account) {
        this.account = account;
    }

    private ExchangeStore store() throws MessagingException {
        return (ExchangeStore) account.getRemoteStore();
    }

    /**
     * Logs in to the gateway.
     */
    @Override
    public void open() throws MessagingException {
        store().login();
    }

    @Override
    public void close() {
    }

    @Override
    public void sendMessage(Message message) throws MessagingException {
        ExchangeFolder folder = message.getFolder() instanceof ExchangeFolder
                ? (ExchangeFolder) message.getFolder() : store().getFolder(account.getInboxFolderName());
        folder.appendMessages(Collections.singletonList(message));
    }
}
