/*
 * Builds a table, when the class is first loaded, that tells the greenrobot EventBus which methods
 * of each subscriber class handle which event types, on which thread, at what priority, and
 * whether they accept sticky events. The static block fills SUBSCRIBER_INDEX through putIndex with
 * one SimpleSubscriberInfo per subscriber class. EventBus later calls getSubscriberInfo with a
 * class being registered and uses the entry instead of scanning that class for @Subscribe methods.
 * Each entry names its handlers by string and parameter type, so both must match a method declared
 * in that exact class, or registering an instance of it throws EventBusException. The table is
 * consulted only after an instance of this index is passed to an EventBus builder through
 * addIndex.
 */
package app.core;

import com.drarezo.aop.checker.MucChecker;
import com.drarezo.aop.mail.MailTool;
import com.drarezo.app.MamModuleObserver;
import com.drarezo.app.activity.CardEditActivityCustom;
import com.drarezo.app.activity.ModuleDetailActivity;
import com.drarezo.app.activity.TagEditActivityCustom;
import com.drarezo.app.activity.V5AppCenterActivity;
import com.drarezo.app.activity.V5AppStoreActivity;
import com.drarezo.app.adapter.V5AppCenterAdapter;
import com.drarezo.app.card.WPlaceAppCard;
import com.drarezo.app.card.WPlaceAppCardV3;
import com.drarezo.app.card.WeexCard;
import com.drarezo.app.card.WeexCardView;
import com.drarezo.app.card.event.MailWeexCardEvent;
import com.drarezo.app.card.event.WeexCardPageAppearEvent;
import com.drarezo.app.card.event.WeexRefreshByUserEvent;
import com.drarezo.app.event.MainProgressWebViewEvent;
import com.drarezo.app.event.TagCardEvent;
import com.drarezo.app.event.WebViewScrollEvent;
import com.drarezo.app.fragment.AppFragment;
import com.drarezo.app.fragment.AppFragmentCustom;
import com.drarezo.app.fragment.AppStoreFragment;
import com.drarezo.app.fragment.WebViewFragment;
import com.drarezo.app.fragment.WorkplaceFragment;
import com.drarezo.app.fragment.WorkplaceFragmentCustom;
import com.drarezo.app.fragment.WorkplaceFragmentV2;
import com.drarezo.app.fragment.WorkplaceFragmentV3;
import com.drarezo.app.workplace.WorkplaceFragmentV5;
import com.drarezo.biz.MxMeFragment;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.handler.SendFileHandler;
import com.drarezo.contacts.fragment.ContactsFragment;
import com.drarezo.contacts.fragment.OrganizationFragment;
import com.drarezo.favorites.Favorites;
import com.drarezo.found.event.RefreshFoundCountEvent;
import com.drarezo.found.fragment.FoundFragment;
import com.drarezo.found.fragment.FoundListFragment;
import com.drarezo.found.fragment.FoundWebFragment;
import com.drarezo.im.api.events.FileErrorEvent;
import com.drarezo.im.api.listener.MeetingCommonListener;
import com.drarezo.lenovo.fragment.LenovoFragment;
import com.drarezo.lenovo.fragment.TransmissionFragment;
import com.drarezo.lenovo.utils.TransDeleteEvent;
import com.drarezo.lenovo.utils.TransProgressEvent;
import com.drarezo.lenovo.utils.TransRefreshEvent;
import com.drarezo.lenovo.utils.TransWatchEvent;
import com.drarezo.main.HomeFragment;
import com.drarezo.main.MainHelper;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.main.event.HomeChangeTabEvent;
import com.drarezo.main.event.MucFailedEvent;
import com.drarezo.main.event.UserAppAccessEvent;
import com.drarezo.me.fragment.V5MeFragment;
import com.drarezo.meeting.MeetingTool;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.session.activity.GroupAppActivity;
import com.drarezo.session.activity.GroupAppSearchActivity;
import com.drarezo.session.activity.GroupAssistantActivity;
import com.drarezo.session.activity.GroupAssistantManagerActivity;
import com.drarezo.session.activity.GroupTypeActivity;
import com.drarezo.session.activity.V5AidActivity;
import com.drarezo.session.adapter.GroupAppAdapter;
import com.drarezo.session.adapter.OnlineMeetingAdapter;
import com.drarezo.session.bean.GroupAppBean;
import com.drarezo.session.bean.SessionNetTipBean;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.session.chat.V5ChatFragment;
import com.drarezo.session.events.DeletePersonAssistantEvent;
import com.drarezo.session.events.GroupAVChatStatusEvent;
import com.drarezo.session.events.GroupAssistantFinishEvent;
import com.drarezo.session.events.GroupAssistantRefreshEvent;
import com.drarezo.session.events.SessionHasReadEvent;
import com.drarezo.session.events.UpdateMeetingChatEvent;
import com.drarezo.session.fragment.V5SessionFragment;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.widget.HomeEntranceView;
import com.drarezo.session.widget.SessionRefreshHeader;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivityBak;
import com.drarezo.todo.TodoHeaderAdapter;
import com.drarezo.web.CordovaFragment;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.SettingLockActivity;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.event.FoundCountEvent;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.events.ModuleClickEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.ShowLoadingDialogEvent;
import com.branoro.events.TitleBarEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.events.WalletEvent;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceFavEvent;
import com.branoro.serviceno.event.ServiceInSessionEvent;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.event.ServiceOpenMailEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.type.AppSortMode;
import com.branoro.web.WebService;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.web.events.WXPayEvent;
import com.branoro.web.plugin.LenovoNetDiskPlugin;
import com.branoro.web.plugin.MideaCommonPlugin;
import com.branoro.web.plugin.MideaFinancePlugin;
import com.branoro.web.plugin.MideaUserPlugin;

import app.core.mail.event.DrawerOpenedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** EventBus subscriber index mapping each subscriber class to its event handler methods. */
public class AppSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber Class object, so a subclass of an indexed class gets null
     * under its own key. EventBus queries each superclass in turn while registering, so a subclass
     * can still pick up the handlers listed for an indexed parent.
     */
    public static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Filled completely inside the static initialiser, so every entry below is present before
        // any caller can reach getSubscriberInfo.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Every entry has the same shape: the subscriber class, true as the shouldCheckSuperclass
        // flag, then one SubscriberMethodInfo per handler. The three-argument form means priority
        // 0 and not sticky. MAIN runs the handler on the Android main thread, directly when the
        // post comes from that thread and queued to it otherwise.
        putIndex(new SimpleSubscriberInfo(FoundListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshFoundCountEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers are called onEvent and differ only by parameter type, and that type is how
        // SimpleSubscriberInfo picks the right overload. The trailing 0, true means priority 0 and
        // sticky. When the header registers, it at once receives the last ModuleClickEvent and
        // RefreshModuleEvent sent with postSticky, if there are any.
        putIndex(new SimpleSubscriberInfo(SessionRefreshHeader.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ModuleClickEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // GroupAppBean also handles GroupAppBean.Companion.RefreshEvent further down, so one post
        // reaches this activity and any registered bean. Both subscriptions use priority 0 and
        // MAIN, so they run in the order the two instances registered.
        putIndex(new SimpleSubscriberInfo(GroupAppActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GroupAppBean.Companion.RefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupAppAdapter.Companion.ItemAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupAppAdapter.Companion.ItemRemoveEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupAppAdapter.Companion.EditModeClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupAppAdapter.Companion.SearchClickEvent.class, ThreadMode.MAIN),
        }));

        // Sixteen classes in this table subscribe to RefreshModuleProgressEvent, all at priority
        // 0. One post therefore fans out to every registered instance of each, and their relative
        // order comes only from registration order.
        putIndex(new SimpleSubscriberInfo(AppFragmentCustom.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TagCardEvent.class, ThreadMode.MAIN),
        }));

        // Sticky, so a FoundFragment registered after a FoundCountEvent was sent with postSticky
        // still receives the latest count straight away.
        putIndex(new SimpleSubscriberInfo(FoundFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FoundCountEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // All nine handlers run on MAIN. For example, a LoginEvent posted from a worker thread is
        // queued to the main looper, and the post call returns before the handler runs.
        putIndex(new SimpleSubscriberInfo(WebService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlLoginFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WXPayEvent.class, ThreadMode.MAIN),
        }));

        // Once a class has an entry here, EventBus uses only the listed handlers for that class
        // and does not scan it. A new @Subscribe method added to CordovaFragment is never called
        // until a matching line is added to this array.
        putIndex(new SimpleSubscriberInfo(CordovaFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", IdmInfo.Companion.RefreshEvent.class, ThreadMode.MAIN),
        }));

        // Five classes subscribe to McLoginEvent: MainActivity and MainHelper at priority 6,
        // HomeEntranceView at 1, and this class and V5MeFragment at 0. A normal post reaches the
        // priority 6 handlers first, then 1, then 0, and ties keep registration order.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragmentCustom.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // The two-argument form means ThreadMode.POSTING, priority 0 and not sticky. The handler
        // runs synchronously on whichever thread posted the progress event, unlike the MAIN
        // handlers for the same event elsewhere in this table.
        putIndex(new SimpleSubscriberInfo(MamModuleObserver.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class),
        }));

        // Only TransWatchEvent is handled here. TransmissionFragment below takes
        // TransRefreshEvent, TransProgressEvent and TransDeleteEvent.
        putIndex(new SimpleSubscriberInfo(LenovoNetDiskPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TransWatchEvent.class, ThreadMode.MAIN),
        }));

        // BACKGROUND handlers posted from the main thread run one after another on EventBus's
        // single background thread. Posted from any other thread, they run right there on the
        // posting thread. In neither case do they run on the main thread.
        putIndex(new SimpleSubscriberInfo(V5SessionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SessionUpdateReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.BACKGROUND),
        }));

        // The handler is found with getDeclaredMethod on McBaseActivity itself, so it must be
        // declared in that class and not only inherited from a parent.
        putIndex(new SimpleSubscriberInfo(McBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ShowLoadingDialogEvent.class, ThreadMode.MAIN),
        }));

        // The two-argument form gives POSTING, so a FileErrorEvent posted off the main thread runs
        // this handler on that same thread.
        putIndex(new SimpleSubscriberInfo(SendFileHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FileErrorEvent.class),
        }));

        // DownloadInterruption also reaches MainActivity, AppFragment, WorkplaceFragment and
        // AppStoreFragment, each on MAIN at priority 0.
        putIndex(new SimpleSubscriberInfo(ModuleDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
        }));

        // RecModeChangeEvent runs on MAIN here but on BACKGROUND in V5SessionFragment. Each
        // subscription keeps its own mode, so one post can run the two handlers on different
        // threads with no fixed order between them.
        putIndex(new SimpleSubscriberInfo(GroupSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupAssistantRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupAssistantFinishEvent.class, ThreadMode.MAIN),
        }));

        // The handler name is onEventSyncFinish, not onEvent. The string must match the declared
        // name exactly, and renaming the method without changing it makes registering an
        // OrganizationFragment throw EventBusException.
        putIndex(new SimpleSubscriberInfo(OrganizationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventSyncFinish", HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // Priority 1 puts this view's McLoginEvent handler after MainActivity and MainHelper (6)
        // and before WorkplaceFragmentCustom and V5MeFragment (0). It is also sticky, so it gets a
        // stored login event when it registers.
        putIndex(new SimpleSubscriberInfo(HomeEntranceView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 1, true),
        }));

        // LoginEvent and AidlLoginFailedEvent are also handled by WebService, and LoginEvent by
        // LoginActivityBak as well. Each registered instance is called once per post.
        putIndex(new SimpleSubscriberInfo(MideaUserPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlLoginFailedEvent.class, ThreadMode.MAIN),
        }));

        // updateMeetingChat is looked up by this exact name together with UpdateMeetingChatEvent
        // as its parameter type.
        putIndex(new SimpleSubscriberInfo(V5ChatFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GroupAVChatStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("updateMeetingChat", UpdateMeetingChatEvent.class, ThreadMode.MAIN),
        }));

        // MailWeexCardEvent has no other subscriber in this table. RefreshModuleProgressEvent is
        // shared with WeexCard and the other module views.
        putIndex(new SimpleSubscriberInfo(WeexCardView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MailWeexCardEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TodoHeaderAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TodoHeaderAdapter.RefreshUnread.class, ThreadMode.MAIN),
        }));

        // UpdateTabUnreadEvent is handled on BACKGROUND while the other three run on MAIN. The
        // unread-count handler is never called on the main thread, whatever thread posts it.
        putIndex(new SimpleSubscriberInfo(HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateTabUnreadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", BottomBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HomeChangeTabEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MeetingCommonListener.MeetingCommonEvent.class, ThreadMode.MAIN),
        }));

        // This activity, GroupSettingActivity and GroupAssistantManagerActivity all take the same
        // refresh and finish events. One GroupAssistantFinishEvent reaches every registered one of
        // them.
        putIndex(new SimpleSubscriberInfo(GroupAssistantActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GroupAssistantRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupAssistantFinishEvent.class, ThreadMode.MAIN),
        }));

        // GroupAppAdapter.Companion.SearchAddEvent is handled only here, while GroupAppActivity
        // handles the adapter's other companion events.
        putIndex(new SimpleSubscriberInfo(GroupAppSearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GroupAppAdapter.Companion.SearchAddEvent.class, ThreadMode.MAIN),
        }));

        // One handler for AidSessionRemoveEvent, run on MAIN.
        putIndex(new SimpleSubscriberInfo(V5AidActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.MAIN),
        }));

        // POSTING and sticky: when a MucChecker registers, a stored MucServerListOkEvent is
        // delivered inside the register call on the registering thread. ConnectApplication takes
        // the same event on BACKGROUND, so a post from the main thread runs MucChecker's handler
        // right there and ConnectApplication's on the background thread.
        putIndex(new SimpleSubscriberInfo(MucChecker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // Six handlers are BACKGROUND and SessionHasReadEvent alone is MAIN. Posted from a worker
        // thread, ServiceSavePushEvent runs right there in that thread, while SessionHasReadEvent
        // is queued to the main thread.
        putIndex(new SimpleSubscriberInfo(V5SessionBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceSavePushEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceDisableEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceSubscribeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceRecModeChangeRequestEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceInSessionEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SessionHasReadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DeletePersonAssistantEvent.class, ThreadMode.BACKGROUND),
        }));

        // Each event type gets its own subscription list, so the order of the lines in this array
        // does not affect when each handler runs.
        putIndex(new SimpleSubscriberInfo(WeexCard.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WeexRefreshByUserEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WeexCardPageAppearEvent.class, ThreadMode.MAIN),
        }));

        // WebViewScrollEvent is handled only here. The nested BindWebService class has its own
        // entry further down.
        putIndex(new SimpleSubscriberInfo(WebViewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WebViewScrollEvent.class, ThreadMode.MAIN),
        }));

        // Three module events, all on MAIN at priority 0, shared with the other workplace and app
        // fragments.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragmentV5.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
        }));

        // Sticky on BACKGROUND, so an application instance registered after the server list
        // arrived still gets the stored event, delivered off the main thread.
        putIndex(new SimpleSubscriberInfo(ConnectApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.BACKGROUND, 0, true),
        }));

        // AppSortMode serves as an event type here, since EventBus can deliver any class. Posting
        // an AppSortMode value calls this fragment's matching onEvent overload.
        putIndex(new SimpleSubscriberInfo(AppFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // LoginActivityBak only reacts to LoginEvent, on MAIN, alongside WebService and
        // MideaUserPlugin.
        putIndex(new SimpleSubscriberInfo(LoginActivityBak.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
        }));

        // The nested ChangeEvent and MemoEvent are separate event classes. MemoEvent also reaches
        // ContactsFragment, while ChangeEvent is handled only here.
        putIndex(new SimpleSubscriberInfo(V5VCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.MemoEvent.class, ThreadMode.MAIN),
        }));

        // This holds the same eight event types as AppFragment in a different order. Delivery
        // order depends on priority and registration, not on the position of a line in this array.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
        }));

        // The two-argument form gives POSTING, so the favourites handler runs synchronously on the
        // thread that posts ServiceFavEvent.
        putIndex(new SimpleSubscriberInfo(Favorites.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceFavEvent.class),
        }));

        // The three transfer events are handled on MAIN, so progress updates posted from transfer
        // threads are queued to the main thread.
        putIndex(new SimpleSubscriberInfo(TransmissionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TransRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TransProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TransDeleteEvent.class, ThreadMode.MAIN),
        }));

        // The adapter subscribes to an event nested in its own companion.
        // OnlineMeetingRefreshEvent goes to MeetingTool instead.
        putIndex(new SimpleSubscriberInfo(OnlineMeetingAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", OnlineMeetingAdapter.Companion.OnlineMeetingEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WPlaceAppCard.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
        }));

        // TitleBarEvent is sticky: a FoundWebFragment registered later still receives the last
        // title bar event sent with postSticky.
        putIndex(new SimpleSubscriberInfo(FoundWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TitleBarEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Keyed by the nested MideaFinancePlugin.WToken class, so this entry applies when a WToken
        // is registered, not the outer plugin.
        putIndex(new SimpleSubscriberInfo(MideaFinancePlugin.WToken.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WTokenEvent.class, ThreadMode.MAIN),
        }));

        // Priority 6 equals MainActivity's, so for a normal McLoginEvent post these two run first,
        // in their registration order.
        putIndex(new SimpleSubscriberInfo(MainHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // MainProgressWebViewEvent is BACKGROUND, while the two module events run on MAIN, so one
        // plugin instance receives handlers on two kinds of thread.
        putIndex(new SimpleSubscriberInfo(MideaCommonPlugin.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MainProgressWebViewEvent.class, ThreadMode.BACKGROUND),
        }));

        // Keyed by the nested ConnectionObserver class. Six classes in this table take
        // ConnectionChangeEvent, all on MAIN at priority 0.
        putIndex(new SimpleSubscriberInfo(ConnectionChangeReceiver.ConnectionObserver.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // One MAIN handler for MdEvent.RefreshModuleEvent.
        putIndex(new SimpleSubscriberInfo(V5AppStoreActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // This has the same four handlers as WPlaceAppCard. Each card class has its own entry,
        // because lookup is by exact class.
        putIndex(new SimpleSubscriberInfo(WPlaceAppCardV3.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
        }));

        // LogoutEvent also reaches MainActivity, at the same priority and thread mode.
        putIndex(new SimpleSubscriberInfo(LockActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // MdEvent.RefreshLanguageEvent is also handled by MainActivity. KeyboardEvent is handled
        // only by GroupAppBean.
        putIndex(new SimpleSubscriberInfo(GroupAppBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GroupAppBean.Companion.RefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupAppBean.Companion.KeyboardEvent.class, ThreadMode.MAIN),
        }));

        // DrawerOpenedEvent comes from app.core.mail.event, and ServiceOpenMailEvent is handled
        // only here.
        putIndex(new SimpleSubscriberInfo(MailTool.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceOpenMailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DrawerOpenedEvent.class, ThreadMode.MAIN),
        }));

        // Sticky: a LenovoFragment created after the access event was sent with postSticky still
        // receives it when it registers.
        putIndex(new SimpleSubscriberInfo(LenovoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UserAppAccessEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Priority 0 and sticky: for a normal McLoginEvent post it runs after the priority 6 and 1
        // subscribers, and on registration it receives any stored login event straight away.
        putIndex(new SimpleSubscriberInfo(V5MeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Priority 6 and sticky for GestureTrainEvent. This activity is the only subscriber of
        // that type in this table, so the priority matters only against subscribers EventBus finds
        // by scanning classes.
        putIndex(new SimpleSubscriberInfo(SettingLockActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.GestureTrainEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // One MAIN handler for MdEvent.RefreshModuleEvent.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragmentV2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // HideSyncLoadingEvent also reaches OrganizationFragment, where the handler is named
        // onEventSyncFinish instead of onEvent.
        putIndex(new SimpleSubscriberInfo(ContactsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.AddContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.MemoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.RemoveContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // A net-tip bean instance receives ConnectionChangeEvent only while it is registered with
        // the bus.
        putIndex(new SimpleSubscriberInfo(SessionNetTipBean.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // This takes the same group assistant refresh and finish events as GroupAssistantActivity
        // and GroupSettingActivity.
        putIndex(new SimpleSubscriberInfo(GroupAssistantManagerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GroupAssistantRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", GroupAssistantFinishEvent.class, ThreadMode.MAIN),
        }));

        // Five module events on MAIN. It shares ModuleDeleteEvent with AppFragment and
        // WorkplaceFragment.
        putIndex(new SimpleSubscriberInfo(AppStoreFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // The activity listens for an event type nested in its own companion.
        putIndex(new SimpleSubscriberInfo(GroupTypeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GroupTypeActivity.Companion.RefreshEvent.class, ThreadMode.MAIN),
        }));

        // ConnectionChangeEvent on MAIN, the same as in TagEditActivityCustom below.
        putIndex(new SimpleSubscriberInfo(CardEditActivityCustom.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // FavEditEvent is also handled by V5AppCenterAdapter, so one post reaches both the
        // activity and its registered adapter.
        putIndex(new SimpleSubscriberInfo(V5AppCenterActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", V5AppCenterAdapter.FavEditEvent.class, ThreadMode.MAIN),
        }));

        // Sticky: a BindWebService registered after the service connected still receives the
        // stored WebServiceConnectEvent when it registers.
        putIndex(new SimpleSubscriberInfo(WebViewFragment.BindWebService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Two unrelated event types, both run on MAIN.
        putIndex(new SimpleSubscriberInfo(MeetingTool.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceOpenContentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", OnlineMeetingAdapter.Companion.OnlineMeetingRefreshEvent.class, ThreadMode.MAIN),
        }));

        // ConnectionChangeEvent on MAIN.
        putIndex(new SimpleSubscriberInfo(TagEditActivityCustom.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // When MainActivity registers, it receives only its own stored McLoginEvent and
        // MucFailedEvent from the sticky store, so priority 6 plays no part in that delivery. It
        // orders MainActivity ahead of lower-priority subscribers only for normal posts.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshThemeEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", MucFailedEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // One MAIN handler for MdEvent.RefreshModuleEvent.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragmentV3.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // WalletEvent is handled only by MxMeFragment, on MAIN.
        putIndex(new SimpleSubscriberInfo(MxMeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WalletEvent.class, ThreadMode.MAIN),
        }));

        // The adapter subscribes to its own nested FavEditEvent, alongside V5AppCenterActivity.
        putIndex(new SimpleSubscriberInfo(V5AppCenterAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", V5AppCenterAdapter.FavEditEvent.class, ThreadMode.MAIN),
        }));

        // This last entry is still added inside the static block, so it is present before the
        // first lookup.
        putIndex(new SimpleSubscriberInfo(GroupAppAdapter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", GroupAppAdapter.Companion.EditModeEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Adds or replaces the entry for info's subscriber class. Calling it twice with the same class
     * keeps only the later handler list. It is public, so code outside this class can add entries
     * to the same map.
     */
    public static void putIndex(SubscriberInfo info) {
        // The value returned by HashMap.put, which is the replaced entry, is discarded, so an
        // overwrite gives no signal.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this for the class being registered and then for each of its superclasses in
     * turn.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-class lookup: a class with no entry gives null here.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return the result of the map lookup unchanged.
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus this class has no entry, and EventBus then scans it by
            // reflection for @Subscribe methods.
            return null;
        }
    }
}
