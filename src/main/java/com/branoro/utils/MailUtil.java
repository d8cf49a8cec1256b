package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Mail to an organisation user from their card: through a mail app of the device.
 */
public final class MailUtil {
    private MailUtil() {
    }

    /**
     * Whether the device has a mail app to write with.
     */
    public static boolean hasMailAccess(Context context) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens a new mail to the user cn at mail (a mailto address carries no name, so cn goes
     * nowhere).
     */
    public static void sendMail(Context context, String cn, String mail) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
