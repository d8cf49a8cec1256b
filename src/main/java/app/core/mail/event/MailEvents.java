package app.core.mail.event;

import com.drarezo.mail.Account;

/** Holder of the mail screens' account events (sent on EventBus and on EventBridge). */
public class MailEvents {

    /** The last mail account is gone: mail screens close. */
    public static class ExitEvent {
    }

    /** Adding this account ended without opening the mailbox: account screens close/refresh. */
    public static class CloseEvent {

        private final Account account;

        public CloseEvent(Account account) {
            this.account = account;
        }
    }

    /** The list of mail accounts changed. */
    public static class AccountRefreshEvent {
    }

    /** This account became the current one. */
    public static class AccountSwitchEvent {

        private final Account account;

        public AccountSwitchEvent(Account account) {
            this.account = account;
        }
    }

    /** This account was changed (switch mode of the login). */
    public static class AccountChangedEvent {

        private final Account account;

        public AccountChangedEvent(Account account) {
            this.account = account;
        }
    }

    /** The shown account was deleted. */
    public static class AccountDeletedEvent {
    }

    /** Logging in again with the stored password failed. */
    public static class AutoLoginFailEvent {
    }
}
