package com.melletix.k9.mail.store.exchange.model;

import java.io.Serializable;

/**
 * One address of a mail item on the Exchange gateway.
 */
public class ExAddress implements Serializable {
    public String mail;
    public String displayName;

    public String getMail() {
        return mail;
    }

    public String getDisplayName() {
        return displayName;
    }
}
