/*
 * Builds a group head image on demand inside Glide. buildLoadData gives each mcgroup address a
 * Fetcher keyed by that address. On Glide's loading thread the Fetcher reads the group's members
 * and fetches each shown member's head with a blocking call on the shared OkHttp client. It draws
 * the heads into one 144-pixel square and hands Glide the PNG bytes as a stream. Factory carries
 * the client from McAppGlideModule, which prepends this loader for Uri so it is asked before the
 * later Uri loaders.
 */
package com.branoro.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.core.im.sdk.manager.TeamManager;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes the head of a group that has none of its own (McUri.toGroupUri: "mcgroup://team/<id>")
 * from the heads of its first members (McUri.top): one head fills it, more are laid out two by
 * two. A member whose head can't be had gets a grey square. The result is a PNG.
 */
final class GroupHeadLoader implements ModelLoader<Uri, InputStream> {
    /**
     * Side of the made head in pixels. With GAP at 4, a grid cell is (144 - 4) / 2 = 70, so the
     * second column and row start at 74 and end flush at 144.
     */
    private static final int SIZE = 144;
    private static final int GAP = 4;

    private final Call.Factory client;

    GroupHeadLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(uri), new Fetcher(uri.getLastPathSegment()));
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Only mcgroup addresses are taken; any other Uri goes on to the later loaders.
        return McUri.GROUP_SCHEME.equals(uri.getScheme());
    }

    private final class Fetcher implements DataFetcher<InputStream> {
        private final String teamId;

        Fetcher(String teamId) {
            this.teamId = teamId;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // Members are read LOCAL_REMOTE and cut by McUri.top to at most four that have an
                // account. A failure here, or no members at all, ends in onLoadFailed, so Glide
                // shows the error drawable.
                List<Member> members = McUri.top(TeamManager.getInstance().getMembers(teamId, DataFetchType.LOCAL_REMOTE));
                if (members.isEmpty()) {
                    throw new IOException("no members in team " + teamId);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // The bitmap is encoded to PNG so the result is a plain stream that Glide decodes
                // like any downloaded image.
                compose(members).compress(Bitmap.CompressFormat.PNG, 100, png);
                callback.onDataReady(new ByteArrayInputStream(png.toByteArray()));
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        private Bitmap compose(List<Member> members) {
            Bitmap head = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(head);
            canvas.drawColor(Color.rgb(0xE6, 0xE6, 0xE6));
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Paint missing = new Paint();
            missing.setColor(Color.rgb(0xB0, 0xB0, 0xB0));
            // One member fills the whole square; two to four share a 2x2 grid placed by index,
            // with i % 2 as the column and i / 2 as the row. For example, the third member (i = 2)
            // sits at (0, 74, 70, 144). Cells with no member keep the light background.
            int cell = members.size() == 1 ? SIZE : (SIZE - GAP) / 2;
            for (int i = 0; i < members.size(); i++) {
                int left = (i % 2) * (cell + GAP);
                int top = (i / 2) * (cell + GAP);
                Rect rect = new Rect(left, top, left + cell, top + cell);
                Member member = members.get(i);
                Bitmap memberHead = download(McUri.toUserUri(member.getAccount(), member.getAccountApp()).build());
                if (memberHead != null) {
                    canvas.drawBitmap(memberHead, null, rect, paint);
                } else {
                    canvas.drawRect(rect, missing);
                }
            }
            return head;
        }

        /**
         * A blocking OkHttp call for one head. A failed status, an absent body or an IOException
         * gives null, and so does a body BitmapFactory can't decode; each of these is drawn as the
         * darker grey square.
         */
        private Bitmap download(Uri uri) {
            Request request = new Request.Builder().url(uri.toString()).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                return BitmapFactory.decodeStream(response.body().byteStream());
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Nothing to release or stop here: the bytes are held in memory, and the downloads run to
         * their end inside loadData.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Reported as REMOTE, since the member heads come over the network.
            return DataSource.REMOTE;
        }
    }

    /**
     * Builds loaders that all share the one client passed in.
     */
    static final class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Call.Factory client;

        Factory(Call.Factory client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new GroupHeadLoader(client);
        }

        @Override
        public void teardown() {
        }
    }
}
