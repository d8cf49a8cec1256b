package com.branoro.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: Glide's annotation processor makes GlideApp from it (the build runs
 * that processor over this file alone, before Kotlin compiles). The OkHttp integration library's
 * module is picked up as well, so images load through OkHttp.
 */
@GlideModule
public final class McAppGlideModule extends AppGlideModule {
}
