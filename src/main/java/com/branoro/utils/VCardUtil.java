/*
 * Builds a contact card in two steps. createVcardData stores the fields as ContactsContract insert
 * extras. createVcard2DCode reads the same extras back, writes them as vCard 3.0 lines (field
 * skips the empty ones) and renders the text as a black-and-white QR bitmap. The Intent is the
 * only link between the two, so each field must be put and read under the same extra key.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * Contact cards as QR codes: the card's fields go into a contact-insert Intent
 * (ContactsContract.Intents.Insert extras), which createVcard2DCode writes as vCard text into a
 * QR code.
 */
public final class VCardUtil {
    private VCardUtil() {
    }

    public static Intent createVcardData(String name, String phone, String email, String company, String title,
                                         String address, String note) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
        return intent;
    }

    /** The card of intent as a width x width QR code. */
    public static Bitmap createVcard2DCode(Context context, Intent intent, int width) throws WriterException {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        field(card, "FN", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        field(card, "TEL", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        field(card, "EMAIL", intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        field(card, "ORG", intent.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        field(card, "TITLE", intent.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        field(card, "ADR", intent.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        field(card, "NOTE", intent.getStringExtra(ContactsContract.Intents.Insert.NOTES));
        card.append("END:VCARD");
        // The UTF-8 hint makes non-ASCII text, such as Chinese names, encode as UTF-8 bytes rather
        // than in the writer's default character set.
        BitMatrix matrix = new QRCodeWriter().encode(card.toString(), BarcodeFormat.QR_CODE, width, width,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // The pixels are row-major ARGB: module (x, y) goes to index y * width + x, so with width
        // 300 the point (5, 2) lands at 605.
        int[] pixels = new int[width * width];
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, width, Bitmap.Config.ARGB_8888);
    }

    /** dp in pixels. */
    public static int completeWidth(int dp, Resources resources) {
        // applyDimension multiplies by the display density and the cast truncates, so 150 dp at
        // density 2.75 gives 412.5, returned as 412.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    private static void field(StringBuilder card, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            // The backslash is escaped first so the backslashes added for commas and semicolons
            // are not doubled: "a,b;c" becomes "a\,b\;c". CRLF is replaced before a lone LF or CR,
            // so one line break yields a single \n and each property stays on one line.
            String escaped = value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
                    .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
            card.append(name).append(':').append(escaped).append('\n');
        }
    }
}
