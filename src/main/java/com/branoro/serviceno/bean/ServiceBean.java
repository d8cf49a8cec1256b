package com.branoro.serviceno.bean;

import android.content.Context;
import android.widget.TextView;

import com.drarezo.log.MLog;
import com.branoro.serviceno.R;
import com.branoro.serviceno.adapter.helper.ToDoViewHolder;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.database.SnDatabaseHelper;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.drarezo.base.BaseApplication;
import com.branoro.serviceno.SnContext;
import com.branoro.serviceno.info.ServiceInfo;
import com.drarezo.http.result.Result;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.LocaleHelper;
import com.j256.ormlite.dao.Dao;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.List;

import app.core.http.client.HttpClientFactory;
import app.core.im.data.manager.CacheManager;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The service numbers' local data: its sync with the service-number server (pushes, their
 * sessions and read marks), clearing it (data erase), closing it at logout, and the detail button
 * text of a to-do row.
 */
public class ServiceBean {
    private static ServiceBean instance;

    public static synchronized ServiceBean getInstance() {
        if (instance == null) {
            instance = new ServiceBean();
        }
        return instance;
    }

    /** Deletes the signed-in user's service-number pushes. */
    public void clearData() {
        try {
            new ServicePushDao(BaseApplication.getInstance()).getDao().deleteBuilder().delete();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    private interface SnApi {
        @GET("sn/v5/app/service/list")
        Observable<Result<List<ServiceInfo>>> services();

        @GET("sn/v5/app/push/list")
        Observable<Result<List<ServicePushInfo>>> pushes();

        @FormUrlEncoded
        @POST("sn/v5/app/push/read")
        Observable<Result<Object>> read(@Field("pushId") String pushId);
    }

    private static SnApi api(Context context) {
        return new HttpClientFactory.Builder()
                .baseUrl(((SnContext) context.getApplicationContext()).getSnHost())
                .client(new OkHttpClient.Builder().addInterceptor(new MucRestInterceptor()))
                .create(SnApi.class);
    }

    /**
     * Fetches the user's service numbers and their pushes (blocking): the pushes are stored (one
     * read here but not yet on the server is marked read there), and each service number with
     * pushes gets its session: its name, its latest push and its unread count.
     */
    public void syncPushes(Context context) throws Exception {
        SnApi api = api(context);
        List<ServiceInfo> services = api.services().blockingFirst().getData();
        List<ServicePushInfo> pushes = api.pushes().blockingFirst().getData();
        Dao<ServicePushInfo, String> dao = new ServicePushDao(context).getDao();
        for (ServicePushInfo push : pushes) {
            ServicePushInfo local = dao.queryForId(push.getPushId());
            if (local != null && local.isRead() && !push.isRead()) {
                api.read(push.getPushId()).blockingFirst();
                push.setRead(true);
            }
            dao.createOrUpdate(push);
        }
        for (ServiceInfo service : services) {
            List<ServicePushInfo> own = dao.queryBuilder().orderBy("time", false).where().eq("sid", service.getSid()).query();
            if (own.isEmpty()) {
                continue;
            }
            int unread = 0;
            for (ServicePushInfo push : own) {
                unread += push.isRead() ? 0 : 1;
            }
            List<ServiceMessageInfo> messages = own.get(0).getCurrentMsgList(LocaleHelper.getLocale(context));
            IMSession session = CacheManager.getInstance().query(service.getSid());
            CacheManager.getInstance().save((session == null ? IMSession.builder().sid(service.getSid()) : session.newBuilder())
                    .name(service.getName()).serviceNo(service.getSid()).last(own.get(0).getTime()).unread(unread)
                    .lastMessage(own.get(0).getPushId(), messages == null || messages.isEmpty() ? null : messages.get(0).getTitle())
                    .build());
        }
    }

    /** The user read the push: it is marked read here and on the server (blocking). */
    public void markRead(Context context, ServicePushInfo push) throws Exception {
        push.setRead(true);
        new ServicePushDao(context).getDao().update(push);
        api(context).read(push.getPushId()).blockingFirst();
    }

    /** Closes the user's service-number data at logout. */
    public static void doLogout() {
        SnDatabaseHelper.release();
    }

    /**
     * The detail button of a to-do row says what the message's extras name (detailButtonText),
     * else what bindDetailButton set.
     */
    public static void setTodoDetailBtnText(ToDoViewHolder holder, ServiceMessageInfo message, ServicePushInfo push) {
        TextView button = holder.itemView.findViewById(R.id.btn_detail);
        if (button == null || message == null || push == null) {
            return;
        }
        try {
            String text = new JSONObject(message.getExtras()).optString("detailButtonText");
            if (!text.isEmpty()) {
                button.setText(text);
            }
        } catch (Exception ignored) {
            // extras that are not a JSON object name no text
        }
    }
}
