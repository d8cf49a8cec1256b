/*
 * Glide model loader that turns each GlideUrl into an InputStream through OkHttpStreamFetcher,
 * using the one Call.Factory handed in by its Factory.
 */
package com.branoro.glide.model;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;

/**
 * Loads every web address Glide is given through the app's OkHttpStreamFetcher.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory client;

    public OkHttpUrlLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
        // The GlideUrl itself is the cache key, and the request options go to the fetcher along
        // with it.
        return new LoadData<>(url, new OkHttpStreamFetcher(client, url, options));
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // Accepts any GlideUrl, as McAppGlideModule registers it in place of the default loader
        // for them.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final Call.Factory client;

        public Factory(Call.Factory client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
        }
    }
}
