package com.branoro.serviceno;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;

/**
 * What the host app gives the service-number (public account) screens: the signed-in user and
 * session, the service-number server, profile pictures and error reports.
 */
public interface SnContext {
    String getAccessToken();

    String getBaseAppKey();

    String getLastUid();

    /** How the service sid's messages reach this client (clientFlag: which client asks). */
    int getServiceRecMode(String sid, int clientFlag);

    String getSnHost();

    String getSnImgTextDetailUrl();

    void loadProfilePicture(ImageView imageView, String uid, RequestListener<Drawable> listener);

    void reportException(Throwable e);
}
