/*
 * Writes five messages straight into the message table, then opens a bare activity whose intent
 * names one chat. It checks that the pager adapter built from that activity gives an image page
 * and a video page. Each page is attached to the activity, and the main looper runs until the
 * page's list fills. The list is then laid out so its rows exist as child views, and the test
 * checks that each list holds only that chat's messages of the matching kind, newest first.
 */
package com.drarezo.search.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;

/**
 * The image and video tabs of one chat (FileVideoPagerAdapter's pages): the chat's media kept on
 * the device, newest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class FileVideoTabsTest {
    /**
     * Filled by store and written to the database in one batch, so a test sees only the rows it
     * built.
     */
    private final List<IMMessage> stored = new ArrayList<>();

    @Before
    public void setUp() {
        // The IM core's singletons outlive a test's application, so the client is tied to this one
        // and the user's database is switched and cleared before anything is stored.
        MIMClient.init(RuntimeEnvironment.getApplication());
        UserHelper.get().switchUser();
        UserHelper.get().clear();
    }

    /**
     * The sender id doubles as the display name, which is what sender() reads back from a row. The
     * type is derived from the subtype, the timestamp is in seconds and the body is an empty JSON
     * object.
     */
    private void store(String mid, String sid, String from, MessageType.SubType subType, long seconds) {
        IMMessage m = new IMMessage();
        m.setMid(mid);
        m.setSId(sid);
        m.setFId(from);
        m.setFName(from);
        m.setType(subType.getType().getValue());
        m.setSubType(subType.getValue());
        m.setBody("{}");
        m.setTimestamp(seconds);
        stored.add(m);
    }

    private static RecyclerView listOf(AppCompatActivity activity, Fragment page) {
        // commitNow attaches the page at once, so getView below is already non-null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = (RecyclerView) page.getView();
        long end = System.currentTimeMillis() + 10_000;
        // The lists load in the background. The loop idles the main looper for at most ten
        // seconds, and an empty list still returns then, so the count assertion fails rather than
        // hangs.
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without measure and layout the RecyclerView has no child views, and sender() would find
        // no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static String sender(RecyclerView list, int row) {
        // row is a child index, not an adapter position; the two agree while every row fits in the
        // 1280-pixel height.
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void eachTabListsTheChatsOwnMediaNewestFirst() {
        // Only m1 and m2 are images in this chat: m3 is a video, m4 is plain text and m5 belongs
        // to another chat.
        store("m1", "alice|bob", "alice", MessageType.SubType.MESSAGE_CHAT_IMAGE, 1_700_000_000L);
        store("m2", "alice|bob", "bob", MessageType.SubType.MESSAGE_CHAT_IMAGE, 1_700_000_100L);
        store("m3", "alice|bob", "alice", MessageType.SubType.MESSAGE_CHAT_VIDEO, 1_700_000_200L);
        store("m4", "alice|bob", "alice", MessageType.SubType.MESSAGE_CHAT_COMMON, 1_700_000_300L);
        store("m5", "alice|carol", "carol", MessageType.SubType.MESSAGE_CHAT_IMAGE, 1_700_000_400L);
        MessageDao.getInstance().createIfNotExists(stored);

        // The adapter receives only the activity, so the chat is chosen solely by the sid extra on
        // the activity's intent.
        Intent intent = new Intent().putExtra("sid", "alice|bob");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class, intent).setup().get();
        FileVideoPagerAdapter pages = new FileVideoPagerAdapter(activity);
        assertEquals(2, pages.getCount());

        RecyclerView images = listOf(activity, pages.getItem(0));
        assertEquals(2, images.getAdapter().getItemCount());
        // Newest first: m2 (…100) comes before m1 (…000), so row 0 shows the second account and
        // row 1 the first.
        assertEquals("bob", sender(images, 0));
        assertEquals("alice", sender(images, 1));

        RecyclerView videos = listOf(activity, pages.getItem(1));
        // Only m3 is a video in this chat; m5's image in the other chat appears on neither page.
        assertEquals(1, videos.getAdapter().getItemCount());
    }
}
