package app.core.mail.message.compose;

import android.content.Context;
import android.content.Intent;

import com.drarezo.mail.Account;
import com.drarezo.mail.activity.MessageComposeActivity;
import com.melletix.k9.mail.Address;

import app.core.mail.message.MessageReference;

/**
 * Opens the compose screen: a new mail of an account, a saved draft, or an answer to (or a
 * forward of) a mail.
 */
public class DraftLauncher {

    /** A new mail of the account, to the given addresses (none: the user writes them). */
    public static void compose(Context context, Account account, Address... to) {
        Intent intent = new Intent(context, MessageComposeActivity.class);
        intent.putExtra(MessageComposeActivity.EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(MessageComposeActivity.EXTRA_TO, to);
        context.startActivity(intent);
    }

    public static void openDraft(Context context, MessageReference reference) {
        start(context, reference, MessageComposeActivity.MODE_DRAFT);
    }

    public static void reply(Context context, MessageReference reference, boolean all) {
        start(context, reference, all ? MessageComposeActivity.MODE_REPLY_ALL : MessageComposeActivity.MODE_REPLY);
    }

    public static void forward(Context context, MessageReference reference) {
        start(context, reference, MessageComposeActivity.MODE_FORWARD);
    }

    private static void start(Context context, MessageReference reference, String mode) {
        Intent intent = new Intent(context, MessageComposeActivity.class);
        intent.putExtra(MessageComposeActivity.EXTRA_ACCOUNT, reference.getAccountUuid());
        intent.putExtra(MessageComposeActivity.EXTRA_REFERENCE, reference);
        intent.putExtra(MessageComposeActivity.EXTRA_MODE, mode);
        context.startActivity(intent);
    }
}
