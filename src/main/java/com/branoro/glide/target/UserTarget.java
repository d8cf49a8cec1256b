package com.branoro.glide.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.branoro.model.OrganizationUser;
import com.bumptech.glide.request.target.CustomViewTarget;

/**
 * Where GlideUtil.loadContactInfo hands a user's organisation record: the view it is shown in
 * (a new load into the same view replaces the last one). Subclasses take the user in
 * onResourceReady; a failed or cleared load leaves the view as it is.
 */
public abstract class UserTarget<T extends View> extends CustomViewTarget<T, OrganizationUser> {

    public UserTarget(T view) {
        super(view);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
    }
}
