/*
 * An OkHttp interceptor that logs the method and URL, passes the request on unchanged, then logs
 * the status code and URL. It returns the response exactly as it was received.
 */
package meeting.confcloud.cn.bizaudiosdk.webservice;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request to the meeting server and its answer (with the answer's body when showBody). */
public class LoggerInterceptor implements Interceptor {
    private static final String TAG = "BizConfHttp";
    /**
     * peekBody copies at most this many bytes and leaves the body unread for the caller, so longer
     * bodies are cut off in the log.
     */
    private static final long MAX_BODY = 4096;

    private final boolean showBody;

    public LoggerInterceptor(boolean showBody) {
        this.showBody = showBody;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(TAG, "<-- " + response.code() + " " + request.url()
                + (showBody ? " " + response.peekBody(MAX_BODY).string() : ""));
        return response;
    }
}
