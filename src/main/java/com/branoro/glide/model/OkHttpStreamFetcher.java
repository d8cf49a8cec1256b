/*
 * Streams a remote image for Glide over OkHttp, building one request from the GlideUrl's address
 * and headers. loadData takes the plain path through fetchSync. fetch with withRelogin set runs
 * the same request inside an Observable that can retry through RequestReLoginFunction, and waits
 * for it for at most 20 seconds. Both paths keep the live call, the response body and the opened
 * stream in fields. cleanup closes the stream, cancels any pending future and closes the body, so
 * it must run only after the stream has been consumed.
 */
package com.branoro.glide.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;
import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.muc.rx.RequestReLoginFunction;

import io.reactivex.Observable;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

/**
 * A DataFetcher that retrieves an {@link java.io.InputStream} for a {@link GlideUrl} using okhttp.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    /**
     * A memory option that carries the X-Md5 response header to whoever holds the same Options;
     * because it is a memory option, it is not part of the disk cache key.
     */
    public static final Option<String> Md5 = Option.memory("com.drarezo.file.md5", "");
    public InputStream inputStream;
    public final Call.Factory callFactory;
    public final GlideUrl url;
    public ResponseBody responseBody;
    public final Options options;
    public Call call;
    public Future<InputStream> pendingFuture;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url, @NonNull Options options) {
        this.callFactory = client;
        this.url = url;
        this.options = options;
    }

    @Override
    public void loadData(@NonNull Priority priority,
                         @NonNull final DataCallback<? super InputStream> callback) {
        try {
            // The request blocks the calling thread; every exception, including HttpException for
            // a non-2xx code, is logged and handed to onLoadFailed instead of propagating.
            InputStream inputStream = fetchSync(priority);
            callback.onDataReady(inputStream);
        } catch (Exception e) {
            MLog.e("OkHttpStreamFetcher loadData error:" + e.getMessage());
            callback.onLoadFailed(e);
        }
    }

    private InputStream openStream(Response response) {
        // The md5 is written only when the header is present and non-empty; otherwise any value
        // already in the options stays as it was.
        String md5 = response.header("X-Md5");
        if (!TextUtils.isEmpty(md5)) {
            options.set(Md5, md5);
        }
        // The wrapper compares the bytes read against the declared length, so a body that ends
        // early surfaces as an IOException rather than as a silently truncated image.
        long contentLength = Preconditions.checkNotNull(response.body()).contentLength();
        return ContentLengthInputStream.obtain(response.body().byteStream(), contentLength);
    }

    @Override
    public void cleanup() {
        // Each resource is either null-guarded or closed quietly, so cleanup does no harm when
        // fetch failed before opening the stream; the future is cancelled with interruption to
        // stop a retry that is still in flight.
        IOUtils.closeQuietly(inputStream);
        if (pendingFuture != null) {
            pendingFuture.cancel(true);
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void cancel() {
    }

    public InputStream fetchSync(@NonNull Priority priority) throws Exception {
        return fetch(priority, false);
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * Headers are copied with addHeader, so repeated names are kept rather than replaced.
     */
    public InputStream fetch(@NonNull Priority priority, boolean withRelogin) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // On the plain path, a non-2xx status throws HttpException with the code, and a missing
        // body throws before openStream would dereference it.
        if (!withRelogin) {
            this.call = callFactory.newCall(
                    request
            );
            Response response = call.execute();
            responseBody = response.body();
            if (!response.isSuccessful()) {
                throw new HttpException(response.code());
            }
            if (responseBody == null) {
                throw new HttpException("empty response body");
            }
            inputStream = openStream(response);
        } else {
            // fromCallable re-runs this whole block on every resubscription, so each retry issued
            // by retryWhen builds a fresh Call from the same request.
            Observable<InputStream> observable = Observable.fromCallable(new Callable<InputStream>() {
                @Override
                public InputStream call() throws Exception {
                    call = callFactory.newCall(
                            request
                    );
                    Response response = call.execute();
                    responseBody = response.body();
                    if (!response.isSuccessful()) {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                        throw new HttpException(response.code());
                    }
                    if (responseBody == null) {
                        throw new HttpException("empty response body");
                    }
                    // 检测是否是错误消息
                    MediaType mediaType = responseBody.contentType();
                    // A JSON body on an image request is treated as a server error envelope and
                    // parsed as Result, then checked. If check does not throw, the attempt still
                    // fails with an HttpException naming the content type, which lets
                    // RequestReLoginFunction decide whether to retry.
                    if (mediaType != null) {
                        if ("application".equalsIgnoreCase(mediaType.type()) && "json".equalsIgnoreCase(mediaType.subtype())) {
                            // 尝试解析成 Result看看。
                            String body = responseBody.string();
                            Result result = new Gson().fromJson(body, Result.class);
                            result.check(true);
                            throw new HttpException("error contentType:" + mediaType.toString());
                        }
                    }
                    return openStream(response);
                }
            }).retryWhen(new RequestReLoginFunction());
            // toFuture subscribes at once. get waits up to 20000 ms and throws TimeoutException
            // after that; a failure from the callable comes back wrapped in ExecutionException.
            pendingFuture = observable.toFuture();
            inputStream = pendingFuture.get(20000, TimeUnit.MILLISECONDS);
        }
        return inputStream;
    }
}
