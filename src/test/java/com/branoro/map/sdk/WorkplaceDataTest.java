package com.branoro.map.sdk;

import static com.drarezo.MainLooperWait.waitFor;
import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.connect.R;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.UserTagInfo;
import com.branoro.map.sdk.model.WithCardInfo;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.result.PageInfo;
import com.drarezo.app.activity.TagEditActivityCustom;
import com.drarezo.app.utlis.WorkplaceHelper;
import com.drarezo.http.result.Result;
import com.drarezo.main.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import standin.server.StandInServer;

/**
 * The workplace's data from the stand-in server through the MAP module: the page config, the
 * user's tags (which a save changes), and the user's modules stored by ModuleBean; the open
 * workplace tab after the tag editor's save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class WorkplaceDataTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    /**
     * Keeps the tags' ids in their original order, so asserts compare order as well as content.
     */
    private static List<String> ids(List<UserTagInfo> tags) {
        List<String> ids = new ArrayList<>();
        for (UserTagInfo tag : tags) {
            ids.add(tag.getId());
        }
        return ids;
    }

    /**
     * EventBus subscriber that records the flag of the refresh event and counts down a one-count
     * latch. Because flag is read only after await returns, the latch orders the write before the
     * read across threads.
     */
    public static class RefreshListener {
        final CountDownLatch refreshed = new CountDownLatch(1);
        int flag;

        @Subscribe
        public void onEvent(MdEvent.RefreshModuleEvent event) {
            flag = event.getWithCardInfo().getFlag();
            refreshed.countDown();
        }
    }

    @Test
    public void tagsAndModulesOfTheSignedInUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        login("alice", "alice-pw-1");
        MapRestClient client = MapSDK.provideMapRestClient(context);

        Result<PageInfo> page = client.getPageInfo("7a34aeaa", "001").blockingFirst();
        // alice may edit this page (isPageEdit 1), and the page id scopes the tag calls that
        // follow.
        assertTrue(page.isSuccess());
        assertEquals(1, page.getData().getIsPageEdit());
        String configId = page.getData().getId();

        assertEquals(List.of("t-office", "t-people"), ids(client.getUserTags(configId).blockingFirst().getData().getTags()));
        // The save takes comma-separated ids, and the next read returns them in the saved order.
        assertTrue(client.saveUserTags(configId, "t-finance,t-office").blockingFirst().isSuccess());
        assertEquals(List.of("t-finance", "t-office"), ids(client.getUserTags(configId).blockingFirst().getData().getTags()));

        RefreshListener listener = new RefreshListener();
        // Registered before the load so the event cannot be missed, and unregistered once it has
        // arrived.
        EventBus.getDefault().register(listener);
        WithCardInfo withCardInfo = new WithCardInfo();
        withCardInfo.setFlag(1);
        // The flag of 1 set here is the one the event must carry back.
        ModuleBean.getInstance(context).getWidgetsWithCardInfo(withCardInfo);
        assertTrue(listener.refreshed.await(20, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(listener);
        assertEquals(1, listener.flag);
        List<String> identifiers = new ArrayList<>();
        for (ModuleInfo module : ModuleDao.getInstance(context).queryAll()) {
            identifiers.add(module.getIdentifier());
        }
        assertTrue(identifiers.contains("com.drarezo.finance.expense"));
        // Seven modules are stored, among them the finance expense module.
        assertEquals(7, identifiers.size());
    }

    @Test
    public void aUserWhoMayNotEditThePageCannotSaveTags() throws Exception {
        login("carol", "carol-pw-3");
        MapRestClient client = MapSDK.provideMapRestClient(RuntimeEnvironment.getApplication());
        PageInfo page = client.getPageInfo("7a34aeaa", "001").blockingFirst().getData();
        // carol's page has isPageEdit 0, so her save fails with code 403 and her tags stay
        // unchanged.
        assertEquals(0, page.getIsPageEdit());
        assertEquals(403, client.saveUserTags(page.getId(), "t-news").blockingFirst().getCode());
        assertEquals(List.of("t-office", "t-people"), ids(client.getUserTags(page.getId()).blockingFirst().getData().getTags()));
    }

    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void tagsSavedInTheEditorShowInTheOpenTab() throws Exception {
        login("bob", "bob-pw-2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_apps);
        TabLayout tabs = main.findViewById(R.id.workplace_tabs);
        // The tabs start as bob's tags, Office and People.
        waitFor(() -> titles(tabs).equals(List.of("Office", "People")));

        main.findViewById(R.id.workplace_edit_tags).performClick();
        // The edit button starts the editor for a result. The test builds that editor itself from
        // the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        TagEditActivityCustom editor = Robolectric.buildActivity(TagEditActivityCustom.class, intent).setup().get();
        RecyclerView list = editor.findViewById(R.id.tag_list);
        // Waits until all four tags are bound and the last row's holder exists, so both clicks
        // find their rows.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        // Office, People (the user's), News, Finance
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tag_check).performClick();
        // With People at 1 clicked above, clicking Finance at 3 leaves Office and Finance
        // selected.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tag_check).performClick();
        editor.findViewById(R.id.tag_save).performClick();
        waitFor(editor::isFinishing);
        // Hands the editor's result back to main as the system would, after which the open tab
        // shows Office and Finance.
        shadowOf(main).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> titles(tabs).equals(List.of("Office", "Finance")));
    }

    @Test
    public void retryOnTheNetworkErrorLoadsTheTagsOnceOnline() throws Exception {
        login("carol", "carol-pw-3");
        // Empties the stored userTagInfo entry for the workplace page, so the tab has no stored
        // tags to show.
        ConfigBean.getInstance().config("userTagInfo_" + WorkplaceHelper.PAGE_CODE, "", true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored once the error view shows.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the tab's load shows the retry view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_apps);
        View retry = main.findViewById(R.id.workplace_retry);
        waitFor(retry::isShown);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, retry loads carol's tags.
        retry.performClick();
        TabLayout tabs = main.findViewById(R.id.workplace_tabs);
        waitFor(() -> titles(tabs).equals(List.of("Office", "People")));
        screen.pause().stop().destroy();
    }

    @Test
    public void aScreenClosedDuringARefreshGetsNoAnswer() throws Exception {
        login("carol", "carol-pw-3");
        List<Throwable> crashes = new ArrayList<>();
        // Collects errors RxJava cannot deliver, such as those arriving after a subscriber was
        // disposed, instead of letting them crash the test.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            ((BottomNavigationView) screen.get().findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_apps);
            TabLayout tabs = screen.get().findViewById(R.id.workplace_tabs);
            waitFor(() -> titles(tabs).equals(List.of("Office", "People")));

            // a web module's pull-to-refresh, and the screen closes before the answer is back
            WithCardInfo refresh = new WithCardInfo();
            refresh.setFlag(1);
            refresh.setOnRefresh(true);
            // Posts a pull-to-refresh event with flag 1, then destroys the screen before the
            // answer comes back.
            EventBus.getDefault().post(new MdEvent.RefreshModuleEvent(refresh));
            screen.pause().stop().destroy();

            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((BottomNavigationView) next.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_apps);
            TabLayout nextTabs = next.findViewById(R.id.workplace_tabs);
            waitFor(() -> titles(nextTabs).equals(List.of("Office", "People")));
            // The late answer raised no undeliverable error, and a new screen still loads the
            // tabs.
            assertEquals(List.of(), crashes);
        } finally {
            // Resets the global handler so later tests get RxJava's default behaviour.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
