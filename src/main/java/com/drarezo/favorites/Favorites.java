package com.drarezo.favorites;

import com.branoro.serviceno.event.ServiceFavEvent;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.util.BuildConfigHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.List;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user's favorites on the favorites server: save one, list them by category with a keyword.
 * A favorite saved elsewhere in the app (ServiceFavEvent) makes the lists reload (changes()).
 */
public final class Favorites {
    /** The categories of the favorites screen's tabs. */
    public static final String CATEGORY_ALL = "all";
    public static final String CATEGORY_MESSAGE = "message";
    public static final String CATEGORY_FILE = "file";

    /**
     * One favorite: type text / image / file / link, its title and content (a file's: its
     * address, and its size in bytes), where it came from, who sent it (sender, a uid).
     */
    public static class Item implements Serializable {
        private String id;
        private String type;
        private String title;
        private String content;
        private String source;
        private String sender;
        private long time;
        private long size;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getSource() {
            return source;
        }

        public String getSender() {
            return sender;
        }

        public long getTime() {
            return time;
        }

        public long getSize() {
            return size;
        }
    }

    public static class Page {
        private int total;
        private List<Item> list;

        public int getTotal() {
            return total;
        }

        public List<Item> getList() {
            return list;
        }
    }

    interface FavoritesClient {
        @FormUrlEncoded
        @POST("favorites/save")
        Observable<Result<Item>> save(@Field("type") String type, @Field("title") String title,
                                      @Field("content") String content, @Field("source") String source);

        @GET("favorites/list")
        Observable<Result<Page>> list(@Query("category") String category, @Query("keyword") String keyword,
                                      @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);
    }

    private static final Favorites INSTANCE = new Favorites();
    private final PublishSubject<Object> changes = PublishSubject.create();
    private FavoritesClient client;
    private String clientUrl;

    private Favorites() {
        EventBus.getDefault().register(this);
    }

    public static Favorites getInstance() {
        return INSTANCE;
    }

    private synchronized FavoritesClient client() {
        String url = BuildConfigHelper.baseHost() + "fav/v5/app/";
        if (client == null || !url.equals(clientUrl)) {
            client = new HttpClientFactory.Builder()
                    .baseUrl(url)
                    .client(new OkHttpClient.Builder().addInterceptor(new MucRestInterceptor()))
                    .create(FavoritesClient.class);
            clientUrl = url;
        }
        return client;
    }

    public Observable<Result<Item>> save(String type, String title, String content, String source) {
        return client().save(type, title, content, source).doOnNext(result -> {
            if (result.isSuccess()) {
                changes.onNext(result.getData());
            }
        });
    }

    /** A page (from 1) of the category's favorites whose title or content has keyword (null: all). */
    public Observable<Result<Page>> list(String category, String keyword, int pageIndex, int pageSize) {
        return client().list(category, keyword, pageIndex, pageSize);
    }

    /** Tells when the favorites changed. */
    public Observable<Object> changes() {
        return changes;
    }

    @Subscribe
    public void onEvent(ServiceFavEvent event) {
        changes.onNext(event);
    }
}
