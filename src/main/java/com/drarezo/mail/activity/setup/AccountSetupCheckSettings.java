package com.drarezo.mail.activity.setup;

/**
 * The account setup check: which of an account's servers is checked.
 */
public class AccountSetupCheckSettings {
    public enum CheckDirection {
        INCOMING, OUTGOING
    }
}
