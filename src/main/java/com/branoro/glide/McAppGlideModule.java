package com.branoro.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor makes GlideApp from it (the build runs
 * that processor over this file alone, before Kotlin compiles, so the project's classes are
 * named in full inside the method only). Web addresses load through the app's
 * OkHttpStreamFetcher; "mcgroup" addresses are made group heads (GroupHeadLoader); a
 * UserInfoLoader.User loads a user's organisation record (GlideUtil.loadContactInfo).
 */
@GlideModule
public final class McAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        registry.replace(com.bumptech.glide.load.model.GlideUrl.class, java.io.InputStream.class,
                new com.branoro.glide.model.OkHttpUrlLoader.Factory(client));
        registry.prepend(android.net.Uri.class, java.io.InputStream.class, new GroupHeadLoader.Factory(client));
        registry.append(UserInfoLoader.User.class, com.branoro.model.OrganizationUser.class, new UserInfoLoader.Factory(context));
        registry.append(com.branoro.model.OrganizationUser.class, com.branoro.model.OrganizationUser.class, new UserInfoLoader.Decoder());
    }
}
