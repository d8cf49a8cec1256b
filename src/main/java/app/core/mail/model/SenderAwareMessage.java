package app.core.mail.model;

import com.drarezo.mail.Account;

/**
 * A message that knows the account it is sent from.
 */
public interface SenderAwareMessage {
    Account getSenderInfo();
}
