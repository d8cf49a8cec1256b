package com.melletix.k9.mail.store.exchange;

import com.drarezo.mail.Account;
import com.drarezo.util.MMKVExtension;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.exchange.request.ExchangeOkhttp;
import com.melletix.k9.mail.store.exchange.request.ExchangeRestInterceptor;
import com.melletix.k9.mail.store.exchange.request.FetchMessageRequest;
import com.melletix.k9.mail.store.exchange.request.FolderUnreadRequest;
import com.melletix.k9.mail.store.exchange.request.GetFolderListRequest;
import com.melletix.k9.mail.store.exchange.request.MarkMessagesReadOrFlaggedRequest;
import com.melletix.k9.mail.store.exchange.request.MoveOrCopyMessagesRequest;
import com.melletix.k9.mail.store.exchange.request.DeleteMessageRequest;
import com.melletix.k9.mail.store.exchange.request.SearchMessageRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An Exchange account's mailbox behind the app's JSON gateway ({@code <url>API/Email/...}, POST
 * with JSON bodies). login trades the account's address and password for a session token
 * (accessToken header), kept in the default key-value store with the address the gateway logged
 * in (the lists show it); a call answered 401 logs in again once.
 */
public class ExchangeStore extends RemoteStore {
    public static final String TYPE = "exchange";
    public static final String HEADER_TOKEN = "accessToken";
    public static final int HTTP_UNAUTHORIZED = 401;
    /** Key-value store keys, read by DrareZoMailHelper (AUTH_MAIL_TOKEN, AUTH_LOGIN_MAIL). */
    static final String KEY_TOKEN = "auth_mail_token";
    static final String KEY_LOGIN_MAIL = "auth_login_mail";
    /** Folder names are "<display name>\u0005@<folder id>" (see ExchangeFolder.getFolderId). */
    public static final String FOLDER_ID_SEPARATOR = "\u0005@";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    /** Told the status and text of a gateway answer. */
    public interface ResponseListener {
        void onResponse(int code, String response);
    }

    private final Account account;
    private final ServerSettings settings;
    private OkHttpClient httpClient;

    public ExchangeStore(Account account, ServerSettings settings) {
        this.account = account;
        this.settings = settings;
    }

    public static String getStoredToken() {
        String token = MMKVExtension.defaultMMKV().getString(KEY_TOKEN, "");
        return token == null ? "" : token;
    }

    /**
     * The gateway's base URL, ending in "/".
     */
    public String getUrl() {
        return ExchangeOkhttp.Companion.getUrl(account);
    }

    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    /**
     * Logs in to the gateway and keeps the session; answers the token.
     */
    public String login() throws MessagingException {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("email", settings.username);
        credentials.addProperty("password", settings.password);
        String answer = sendRequest(getUrl() + "API/Email/login", "POST", RequestBody.create(JSON, credentials.toString()), null, false);
        JsonObject session = GSON.fromJson(answer, JsonObject.class);
        String token = session.get("accessToken").getAsString();
        String loginMail = session.has("email") ? session.get("email").getAsString() : settings.username;
        MMKVExtension.defaultMMKV().putString(KEY_TOKEN, token).putString(KEY_LOGIN_MAIL, loginMail).apply();
        return token;
    }

    @Override
    public void checkSettings() throws MessagingException {
        login();
    }

    @Override
    public ExchangeFolder getFolder(String name) {
        ExchangeFolder folder = new ExchangeFolder(this, name);
        folder.setFolderUrl(getUrl());
        return folder;
    }

    /**
     * The mailbox's folders (API/Email/getFolderList).
     */
    @Override
    public List<ExchangeFolder> getPersonalNamespaces() throws MessagingException {
        GetFolderListRequest request = new GetFolderListRequest();
        request.parentFolderId = "";
        String answer = sendRequest(getUrl() + "API/Email/getFolderList", "POST", json(request), null, true);
        List<ExchangeFolder> folders = new ArrayList<>();
        for (JsonElement element : GSON.fromJson(answer, JsonArray.class)) {
            JsonObject item = element.getAsJsonObject();
            ExchangeFolder folder = getFolder(item.get("displayName").getAsString() + FOLDER_ID_SEPARATOR + item.get("folderId").getAsString());
            folders.add(folder);
        }
        return folders;
    }

    public String sendRequest(String url, String method, RequestBody body, Map<String, String> headers, boolean needAuth)
            throws MessagingException {
        return sendRequest(url, method, body, headers, needAuth, null);
    }

    /**
     * One gateway call; answers the body text. needAuth signs it with the session (logging in
     * first when there is none). A refused login or a second 401 throws
     * AuthenticationFailedException with the gateway's {"code", "msg"}; any other failure
     * MessagingException.
     */
    public String sendRequest(String url, String method, RequestBody body, Map<String, String> headers, boolean needAuth,
                              ResponseListener listener) throws MessagingException {
        String token = needAuth ? getStoredToken() : null;
        if (needAuth && token.isEmpty()) {
            token = login();
        }
        Answer answer = call(url, method, body, headers, token);
        if (answer.code == HTTP_UNAUTHORIZED && needAuth) {
            answer = call(url, method, body, headers, login());
        }
        if (answer.code == HTTP_UNAUTHORIZED) {
            AuthenticationFailedException.ExResult exResult;
            try {
                exResult = GSON.fromJson(answer.text, AuthenticationFailedException.ExResult.class);
            } catch (RuntimeException e) {
                exResult = null;
            }
            throw new AuthenticationFailedException("Exchange login refused", exResult);
        }
        if (answer.code < 200 || answer.code >= 300) {
            throw new MessagingException("Exchange gateway answered " + answer.code + ": " + answer.text);
        }
        if (listener != null) {
            listener.onResponse(answer.code, answer.text);
        }
        return answer.text;
    }

    private static final class Answer {
        final int code;
        final String text;

        Answer(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    private Answer call(String url, String method, RequestBody body, Map<String, String> headers, String token)
            throws MessagingException {
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        if (token != null) {
            request.header(HEADER_TOKEN, token);
        }
        try (Response response = getHttpClient().newCall(request.build()).execute()) {
            return new Answer(response.code(), response.body() == null ? "" : response.body().string());
        } catch (IOException e) {
            throw new MessagingException("Exchange gateway unreachable: " + url, e);
        }
    }

    static RequestBody json(Object request) {
        return RequestBody.create(JSON, GSON.toJson(request));
    }

    public RequestBody getDeleteMessageBody(String[] uids) {
        DeleteMessageRequest request = new DeleteMessageRequest();
        request.setItemIds(uids);
        return json(request);
    }

    public RequestBody getSearchMessagesBody(SearchMessageRequest request) {
        return json(request);
    }

    public RequestBody getMarkMessagesReadBody(String[] uids, boolean read) {
        MarkMessagesReadOrFlaggedRequest request = new MarkMessagesReadOrFlaggedRequest();
        request.setItemIds(uids);
        request.setIsRead(read ? 1 : 0);
        return json(request);
    }

    public RequestBody getMarkMessagesFlaggedBody(String[] uids, boolean flagged) {
        MarkMessagesReadOrFlaggedRequest request = new MarkMessagesReadOrFlaggedRequest();
        request.setItemIds(uids);
        request.setFlag(flagged ? 1 : 0);
        return json(request);
    }

    public RequestBody getMoveOrCopyMessagesBody(String[] uids, String folderId) {
        MoveOrCopyMessagesRequest request = new MoveOrCopyMessagesRequest();
        request.setItemIds(uids);
        request.setFolderId(folderId);
        return json(request);
    }

    public RequestBody getFetchMessageBody(String uid, int isRead) {
        FetchMessageRequest request = new FetchMessageRequest();
        request.itemId = uid;
        request.isRead = isRead;
        return json(request);
    }

    public RequestBody getSearchFolderUnreadBody(FolderUnreadRequest request) {
        return json(request);
    }

    public RequestBody getFolderBody(String folderId) {
        FolderUnreadRequest request = new FolderUnreadRequest();
        request.folderId = folderId;
        return json(request);
    }
}
