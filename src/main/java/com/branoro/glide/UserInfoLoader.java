/*
 * Fetches a user's organisation record as a Glide resource, so a record load is tied to a view's
 * target like an image. A User model is keyed by uid and app key. The anonymous fetcher reads
 * OrgUserDao first, falls back to a blocking org-server call and saves what it gets. Decoder wraps
 * the record unchanged so Glide can hand it to a UserTarget, and Factory passes on the Context the
 * fetcher needs.
 */
package com.branoro.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoro.core.impl.Organization;
import com.branoro.database.dao.OrgUserDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.signature.ObjectKey;

import java.util.Objects;

/**
 * Loads a user's organisation record for GlideUtil.loadContactInfo: the kept one (OrgUserDao),
 * else the org server's, which is then kept. Decoder hands it on as it is.
 */
final class UserInfoLoader implements ModelLoader<UserInfoLoader.User, OrganizationUser> {
    private final Context context;

    UserInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * Which user: uid and app key (what makes two loads the same), and how much of the user to ask
     * the org server for (null: what a name and a head need).
     */
    static final class User {
        /**
         * Equality and hash use uid and appKey only. Two loads that differ only in builder
         * therefore share one key and may share a running or memory-cached result.
         */
        final String uid;
        final String appKey;
        final OrgRequestHeaderBuilder builder;

        User(String uid, String appKey, @Nullable OrgRequestHeaderBuilder builder) {
            this.uid = uid;
            this.appKey = appKey;
            this.builder = builder;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof User && Objects.equals(uid, ((User) o).uid) && Objects.equals(appKey, ((User) o).appKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uid, appKey);
        }
    }

    @Override
    public LoadData<OrganizationUser> buildLoadData(@NonNull User user, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(user), new DataFetcher<OrganizationUser>() {
            @Override
            public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super OrganizationUser> callback) {
                try {
                    OrgUserDao dao = OrgDaoFactory.getUserDao(context);
                    // The kept record wins; the server is asked only when the dao has none for
                    // this uid and app key.
                    OrganizationUser found = dao.getUserFromCache(user.uid, user.appKey);
                    if (found == null) {
                        // blockingFirst waits on Glide's loader thread for the first emission.
                        // Without a builder, the minimal header (OrgRequestHeaderBuilder.min) is
                        // asked for. An error from the call, the dao or the save lands in
                        // onLoadFailed, which UserTarget ignores.
                        found = Organization.getInstance(context)
                                .getUser(user.builder != null ? user.builder : OrgRequestHeaderBuilder.min(), user.uid, user.appKey)
                                .blockingFirst();
                        // Saved so the next load of this user is answered from the dao.
                        dao.save(found);
                    }
                    callback.onDataReady(found);
                } catch (Exception e) {
                    callback.onLoadFailed(e);
                }
            }

            @Override
            public void cleanup() {
            }

            @Override
            public void cancel() {
            }

            @NonNull
            @Override
            public Class<OrganizationUser> getDataClass() {
                return OrganizationUser.class;
            }

            @NonNull
            @Override
            public DataSource getDataSource() {
                // Reported as REMOTE whether the record came from the dao or from the server.
                return DataSource.REMOTE;
            }
        });
    }

    @Override
    public boolean handles(@NonNull User user) {
        // Every User is accepted; the registry routes only User models here.
        return true;
    }

    static final class Factory implements ModelLoaderFactory<User, OrganizationUser> {
        private final Context context;

        Factory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<User, OrganizationUser> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UserInfoLoader(context);
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Glide needs a decoder from the fetched data class to the resource class. Both are
     * OrganizationUser here, so decode just wraps the record in a SimpleResource and handles
     * accepts every record.
     */
    static final class Decoder implements ResourceDecoder<OrganizationUser, OrganizationUser> {
        @Override
        public boolean handles(@NonNull OrganizationUser source, @NonNull Options options) {
            return true;
        }

        @Override
        public Resource<OrganizationUser> decode(@NonNull OrganizationUser source, int width, int height, @NonNull Options options) {
            return new SimpleResource<>(source);
        }
    }
}
