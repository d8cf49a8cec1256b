/*
 * Reads the uid and app key extras, builds a vCard text from them and the shown name, and encodes
 * it to a QR bitmap with qrCode on an io thread. The bitmap is then set on the image view on the
 * main thread. An encoding error only goes to MLog.e and leaves the image empty.
 */
package com.drarezo.me.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.connect.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's QR code (extras "uid" and "appkey"): a vCard with the user's name, uid and app key
 * that a colleague's app scans to open the user's card.
 */
public class MyQrCodeActivity extends BaseActivity<BaseApplication> {

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_me_activity_qrcode);
        String uid = getIntent().getStringExtra("uid");
        String appKey = getIntent().getStringExtra("appkey");
        // A user who cannot log in sees the uid instead of a name, and the vCard's FN carries that
        // same uid.
        String name = MucSdk.canLogin() ? MucSdk.curUserInfo().getName() : uid;
        ((TextView) findViewById(R.id.me_qrcode_name)).setText(name);
        ImageView image = findViewById(R.id.me_qrcode_image);
        // The code is square and two thirds of the screen width: on a 1080 px wide screen, size is
        // 720, so the bitmap is 720 × 720.
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:" + name + "\nUID:" + uid + "\nX-APPKEY:" + appKey + "\nEND:VCARD";
        // fromCallable lets the checked exception from qrCode reach the error handler instead of
        // crashing.
        Observable.fromCallable(() -> qrCode(vcard, size))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(image::setImageBitmap, MLog::e);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_me_my_qrcode;
    }

    private static Bitmap qrCode(String text, int size) throws Exception {
        // The UTF-8 hint keeps non-Latin names readable after scanning.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The pixels are stored row by row: with size 720, x = 3 and y = 2 land at index 2
                // × 720 + 3 = 1443.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
