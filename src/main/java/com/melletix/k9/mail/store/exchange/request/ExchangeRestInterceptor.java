package com.melletix.k9.mail.store.exchange.request;

import com.drarezo.mail.MailSDK;
import com.melletix.k9.mail.Store;
import com.melletix.k9.mail.store.exchange.ExchangeStore;

import java.io.IOException;

import app.core.mail.AccountManager;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs the list screens' gateway calls with the gateway session (accessToken header), logging in
 * with the default account first when there is none or it has expired; a refused login ends the
 * call with AuthenticationFailedException.
 */
public class ExchangeRestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = ExchangeStore.getStoredToken();
        if (token.isEmpty()) {
            token = store().login();
        }
        Response response = chain.proceed(sign(chain.request(), token));
        if (response.code() == ExchangeStore.HTTP_UNAUTHORIZED) {
            response.close();
            response = chain.proceed(sign(chain.request(), store().login()));
        }
        return response;
    }

    private static Request sign(Request request, String token) {
        return request.newBuilder().header(ExchangeStore.HEADER_TOKEN, token).build();
    }

    private static ExchangeStore store() throws IOException {
        Store store = AccountManager.getInstance(MailSDK.getContext()).getDefaultAccount().getRemoteStore();
        if (!(store instanceof ExchangeStore)) {
            throw new IOException("The default mail account is not an Exchange account");
        }
        return (ExchangeStore) store;
    }
}
