/*
 * Tests the web screen and the start's other screens under Robolectric with alice signed in on a
 * StandInServer before each test. show opens a screen and records its controller, and showStarted
 * resolves the intent a screen started through the manifest and shows the activity it names;
 * tearDown destroys the recorded screens, runs the main looper for a while, then disconnects and
 * clears the login. Web tests find the page's WebView through cordova, report the load with
 * loaded, and check URLs and cookies, while get reads JSON straight from the server to check its
 * side of scan login and single sign-on. Other tests cover scan login, the translation language
 * sheet and sending a file to bob over the IM connection.
 */
package com.drarezo.web;

import static com.drarezo.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ScanLoginActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.ModuleProxyActivity;
import com.drarezo.app.event.WebViewScrollEvent;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.scan.LoginScanResult;
import com.drarezo.start.fragment.ChooseWpsSendFragment;
import com.drarezo.start.StartTest;
import com.drarezo.start.fragment.MultiLanguageFragment;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.MMKVExtension;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.apache.cordova.ExposedJsApi;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import standin.server.im.ImPart;

/**
 * The web screen and the start's other screens with a seeded user signed in on the stand-in
 * server: a workplace module's page and its plugins, a web-link module's URL, a module page in ModuleProxyActivity, the
 * single sign-on ticket in a page's cookies, scan login, the translation language, and a file
 * sent from the share chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class WebAndStartScreensTest {
    /**
     * The base URL; paths are appended to it directly and are written without a leading slash.
     */
    private static String server;
    /**
     * Kept per test instance; only screens opened through show are destroyed in tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0).baseUrl();
        System.setProperty("connect.server", server);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @Before
    public void signIn() throws Exception {
        // Every test starts with alice's login stored.
        StandInLogin.login("alice", "alice-pw-1");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            try {
                // A screen that was already finished or destroyed throws here, and the error is
                // skipped.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        screens.clear();
        // the closed web screens' last requests (the workplace's modules are reloaded when a web
        // screen closes) answer through EventBus's main-thread poster: delivered here, not lost
        // with this test's main looper
        long end = System.currentTimeMillis() + 1500;
        // About 30 rounds of idling and 50 ms sleeps over 1.5 seconds.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Disconnects the IM client and clears the login only after the pending answers have been
        // delivered.
        MIMClient.disconnect();
        MucSdk.clearLoginInfo();
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The screen the intent a screen started resolves to (by the manifest), shown. */
    private Activity showStarted(Activity from) throws Exception {
        // The next intent the screen started; fails when it started none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The resolved class name must name an Activity subclass, or asSubclass throws.
        return show(Class.forName(name).asSubclass(Activity.class), intent);
    }

    private static JsonObject get(String path) throws Exception {
        // Reads the whole response as UTF-8 and parses it as one JSON object; a response that is
        // not an object throws.
        try (InputStream in = new URL(server + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The web view tells that the page loaded, as a real one does (Cordova stops its load timer). */
    private static void loaded(WebView view, String url) {
        // Both callbacks go to the client the screen installed, then the main looper runs whatever
        // they posted.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CordovaFragment cordova(FragmentActivity activity) {
        // Every web screen used here keeps its Cordova page in web_fragment_container.
        return (CordovaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.web_fragment_container);
    }

    /**
     * A public subscriber so EventBus can deliver to it; it keeps only the last
     * WebViewScrollEvent.
     */
    public static class ScrollListener {
        WebViewScrollEvent event;

        @Subscribe
        public void onEvent(WebViewScrollEvent event) {
            this.event = event;
        }
    }

    @Test
    public void workplaceModuleOpensItsPageAndItsPluginAnswersThePage() throws Exception {
        ModuleInfo module = new ModuleInfo();
        module.setIdentifier("com.drarezo.staff.schedule");
        module.setName("Schedule");
        // A bare FragmentActivity stands in for the workplace, because handleModuleClick only
        // needs a host that can start the module's screen.
        FragmentActivity workplace = show(FragmentActivity.class, null);
        ModuleUIHelper.handleModuleClick(workplace, module);
        McCordovaActivity web = (McCordovaActivity) showStarted(workplace);
        CordovaFragment page = cordova(web);
        WebView view = page.getWebView();
        // The module page is loaded from a local index.html, so the wait ends on that file's URL.
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null && shadowOf(view).getLastLoadedUrl().endsWith("index.html"));
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.contains("com.drarezo.staff.schedule"));
        assertTrue(new File(url.substring("file://".length())).isFile());
        loaded(view, url);

        // the page's cordova.js: the bridge's secret by prompt, then a plugin call
        JsPromptResult prompt = new JsPromptResult(result -> {
        });
        // cordova.js's gap_init prompt returns the bridge's secret as a decimal string; each exec
        // call must pass it back.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, url, "", "gap_init:0", prompt);
        int secret = Integer.parseInt(prompt.getStringResult());
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        ScrollListener listener = new ScrollListener();
        EventBus.getDefault().register(listener);
        try {
            // Called with a single argument, the plugin answers on callback scroll1 with its error
            // text.
            String answer = bridge.exec(secret, "WebViewScrollEventPlugin", "startScroll", "scroll1", "[1]");
            assertTrue(answer, answer.contains("scroll1") && answer.contains("参数不对"));
            // Called with three arguments, the plugin posts a WebViewScrollEvent that the
            // registered listener receives.
            bridge.exec(secret, "WebViewScrollEventPlugin", "startScroll", "scroll2", "[10,20,1.5]");
        } finally {
            // Unregistered even on failure, so the listener does not receive events from later
            // tests.
            EventBus.getDefault().unregister(listener);
        }
        assertNotNull(listener.event);
    }

    @Test
    public void theWorkplacesDirectoryTileLoadsItsUrl() throws Exception {
        MainActivity main = show(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_apps);
        View[] tile = new View[1];
        // Reuses StartTest's search for a shown module tile by name.
        waitFor(() -> (tile[0] = StartTest.moduleTile(main.getWindow().getDecorView(), "Directory")) != null);
        tile[0].performClick();
        WebView view = cordova((FragmentActivity) showStarted(main)).getWebView();
        // The Directory module is a web link, so its exact https URL is loaded instead of a local
        // page.
        waitFor(() -> "https://directory.example.com/".equals(shadowOf(view).getLastLoadedUrl()));
        loaded(view, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void modulePageOpensInModuleProxyActivityWithTheUsersCookies() {
        String url = server + "pages/leave.html";
        // The extras JSON becomes the page's query string: day monday is loaded as ?day=monday.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleProxyActivity.class)
                .putExtra("url", url).putExtra("extras", "{\"day\":\"monday\"}");
        ModuleProxyActivity proxy = show(ModuleProxyActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = cordova(proxy).getWebView();
        assertEquals(url + "?day=monday", shadowOf(view).getLastLoadedUrl());
        loaded(view, url + "?day=monday");
        // The user's access token is set as the token cookie for the server's host.
        assertTrue(CookieManager.getInstance().getCookie(server).contains("token=" + MucSdk.accessToken()));
    }

    @Test
    public void aWebPageGetsTheSingleSignOnTicketInItsCookies() throws Exception {
        FragmentActivity from = show(FragmentActivity.class, null);
        com.branoro.commonui.util.WebHelper.intent(from).url(server + "pages/sso.html").start();
        WebView view = cordova((FragmentActivity) showStarted(from)).getWebView();
        loaded(view, shadowOf(view).getLastLoadedUrl());
        // The ticket cookie is set after the page loads, so the test waits for a SIAMTGT value
        // starting with TGT-.
        waitFor(() -> CookieManager.getInstance().getCookie(server) != null
                && CookieManager.getInstance().getCookie(server).contains("SIAMTGT=TGT-"));
        String ticket = MucSdk.getInstance().idmToken();
        assertTrue(CookieManager.getInstance().getCookie(server).contains("SIAMTGT=" + ticket));
        // The server validates the same ticket and returns alice as its uid.
        assertEquals("alice", get("muc/v5/app/idm/validate?siamtgt=" + ticket).getAsJsonObject("data").get("uid").getAsString());
    }

    @Test
    public void aPageOnAnotherHostGetsNoTicketInItsCookies() throws Exception {
        FragmentActivity from = show(FragmentActivity.class, null);
        String page = "https://other.example.com/page.html";
        com.branoro.commonui.util.WebHelper.intent(from).url(page).start();
        WebView view = cordova((FragmentActivity) showStarted(from)).getWebView();
        waitFor(() -> page.equals(shadowOf(view).getLastLoadedUrl()));
        loaded(view, page);
        // A host other than the server gets no cookies at all, so getCookie returns null.
        assertNull(CookieManager.getInstance().getCookie(page));
    }

    @Test
    public void anAddressWithoutSchemeWhosePathSaysHttpIsLoadedOverHttp() throws Exception {
        FragmentActivity from = show(FragmentActivity.class, null);
        String page = server + "pages/http-guide.html";
        com.branoro.commonui.util.WebHelper.intent(from).url(page.substring("http://".length())).start();
        WebView view = cordova((FragmentActivity) showStarted(from)).getWebView();
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        loaded(view, page);
    }

    /** The Messages tab's scan option, and the scanner's answer: the desktop's login code. */
    private ScanLoginActivity scanned(String requestID) throws Exception {
        MainActivity main = show(MainActivity.class, null);
        // Clicks the Messages tab's scan option, which must start CaptureActivity for a result.
        shadowOf(main).clickMenuItem(R.id.p_session_scan);
        Intent scanner = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        String code = new Gson().toJson(new LoginScanResult("scan-tip", requestID, "Log in on the desktop"));
        // Hands back a scan result holding the JSON login code, as the scanner would.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        return (ScanLoginActivity) showStarted(main);
    }

    @Test
    public void scanLoginGrantsThenRefusesAndAnUnknownCodeShowsTheServersMessage() throws Exception {
        // Each scan uses a new request the server creates, so the granted and refused states are
        // checked separately.
        String granted = get("muc/v5/app/qrcode/create").getAsJsonObject("data").get("requestID").getAsString();
        ScanLoginActivity scan = scanned(granted);
        scan.findViewById(R.id.btn_mas_scan_login).performClick();
        waitFor(scan::isFinishing);
        // The server records the grant and the user who granted it.
        JsonObject state = get("muc/v5/app/qrcode/state?requestID=" + granted).getAsJsonObject("data");
        assertEquals("granted", state.get("state").getAsString());
        assertEquals("alice", state.get("uid").getAsString());
        assertEquals(scan.getString(R.string.scan_login_grant_success), ShadowToast.getTextOfLatestToast());

        String refused = get("muc/v5/app/qrcode/create").getAsJsonObject("data").get("requestID").getAsString();
        ScanLoginActivity cancel = scanned(refused);
        cancel.findViewById(R.id.btn_mas_scan_login_cancel).performClick();
        waitFor(cancel::isFinishing);
        assertEquals("refused", get("muc/v5/app/qrcode/state?requestID=" + refused).getAsJsonObject("data").get("state").getAsString());

        ScanLoginActivity unknown = scanned("no-such-request");
        // Resets the toasts so the latest toast comes from this click.
        ShadowToast.reset();
        unknown.findViewById(R.id.btn_mas_scan_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's message for an unknown request, and the screen stays open.
        assertEquals("QR code expired, scan again", ShadowToast.getTextOfLatestToast());
        assertTrue(!unknown.isFinishing());
    }

    @Test
    public void theChosenTranslationLanguageIsStoredAndShownChecked() {
        // Stores the support-language list as an empty string before the settings screen opens.
        MMKVExtension.memoryKV().putString(RuntimeEnvironment.getApplication(), "sys_translate_support_language", "");
        SettingActivity settings = show(SettingActivity.class, null);
        settings.findViewById(R.id.nav_translate_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = MultiLanguageFragment.Companion.get().requireView().findViewById(R.id.rv_language_list);
        // Waits for the sheet's three language rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        // Laying out the list binds its rows so row 2 can be clicked.
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing row 2 stores ja as the translation language and closes the sheet.
        assertEquals("ja", ConfigBean.getInstance().get("sys_translate_language"));
        assertTrue(!MultiLanguageFragment.Companion.get().isAdded());
    }

    @Test
    public void aClosedLanguageSheetLetsItsScreenGo() {
        MMKVExtension.memoryKV().putString(RuntimeEnvironment.getApplication(), "sys_translate_support_language", "[]");
        // Built without show, so tearDown keeps no reference that would hold the activity.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        c.get().findViewById(R.id.nav_translate_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MultiLanguageFragment.Companion.get().requireView().findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WeakReference<SettingActivity> settings = new WeakReference<>(c.pause().stop().destroy().get());
        // Drops the last strong reference the test holds, so only the weak reference remains.
        c = null;
        ShadowDialog.reset(); // Robolectric's own list of the dialogs shown
        // Passes only once garbage collection has freed the destroyed activity, showing that the
        // closed sheet no longer holds it.
        waitFor(() -> {
            System.gc();
            return settings.get() == null;
        });
    }

    @Test
    public void aDoubleTapOpensOneLanguageSheet() {
        MMKVExtension.memoryKV().putString(RuntimeEnvironment.getApplication(), "sys_translate_support_language", "[]");
        View row = show(SettingActivity.class, null).findViewById(R.id.nav_translate_language);
        // Both clicks run before the looper idles, so the second lands before the first sheet's
        // fragment transaction commits.
        row.performClick();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MultiLanguageFragment.Companion.get().isAdded());
    }

    @Test
    public void aLanguageSheetRecreatedWithoutItsListenerCloses() {
        MMKVExtension.memoryKV().putString(RuntimeEnvironment.getApplication(), "sys_translate_support_language", "[]");
        show(SettingActivity.class, null).findViewById(R.id.nav_translate_language).performClick();
        ActivityController<?> screen = screens.get(screens.size() - 1);
        // Recreating restores the sheet without the listener it was given, and the sheet must then
        // remove itself.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((FragmentActivity) screen.get()).getSupportFragmentManager().findFragmentByTag("MultiLanguageFragment"));
    }

    @Test
    public void aFileChosenForSendingReachesTheChosenUser() throws Exception {
        // The last throttle time is set to 0 both before MainActivity opens and again before
        // onResume, so each connection attempt starts from a zero time.
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        show(MainActivity.class, null);
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        // Connects the IM client with the stored login and waits until it has logged in.
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        Files.write(file.toPath(), "minutes of the weekly meeting".getBytes(StandardCharsets.UTF_8));

        Intent intent = ChooseActivity.intent(RuntimeEnvironment.getApplication()).isSingle(true).actionType(10)
                .canChooseOwn(false).file(file.getPath()).get();
        ChooseActivity choose = show(ChooseActivity.class, intent);
        // Selecting bob opens the send dialog, which is looked up by the tag
        // ChooseDocSendFragment.
        choose.getSelectHandler().handleSingleSelect(UserSelectedItem.compact("bob", BuildConfigHelper.appKey()), choose.getIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ChooseWpsSendFragment dialog = (ChooseWpsSendFragment) choose.getSupportFragmentManager().findFragmentByTag("ChooseDocSendFragment");
        dialog.requireView().findViewById(R.id.send).performClick();

        JsonObject[] sent = new JsonObject[1];
        waitFor(() -> {
            for (JsonObject m : ImPart.current().history("bob")) {
                // A match is a message in the alice and bob session whose body mentions the file
                // name; if several match, the last one is kept.
                if ("alice|bob".equals(m.get("sId").getAsString()) && m.get("body").toString().contains("minutes.txt")) {
                    sent[0] = m;
                }
            }
            return sent[0] != null;
        });
        JsonElement body = sent[0].get("body");
        // The body may arrive as a JSON object or as a string holding JSON; both forms yield the
        // upload's taskId.
        String taskId = (body.isJsonObject() ? body : JsonParser.parseString(body.getAsString())).getAsJsonObject().get("taskId").getAsString();
        // The bytes the server stored under that task must equal the file's text.
        assertEquals("minutes of the weekly meeting", new String(ImPart.current().fileBytes(taskId), StandardCharsets.UTF_8));
        // The chooser finishes after the send.
        waitFor(choose::isFinishing);
    }
}
