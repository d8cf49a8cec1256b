/*
 * Shows a chat's roamed server history around one message, usually picked from search, and lets
 * the user open each message as in a normal chat. initData fetches the page above the target and
 * then the page below it, joins them, scrolls to the target, and the scroll listener flashes its
 * bubble once. Pulling down loads older pages and pulling up loads newer ones through loadData.
 * The paging cursors and the more-data flags live in RoamDetailViewModel. Every bubble, avatar and
 * file tap goes through one adapter listener that sends the user on by message subtype.
 */
package com.drarezo.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.drarezo.coco.CocoHelperKt;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.favorites.MergeMsgListActivity;
import com.drarezo.http.result.Result;
import com.drarezo.im.api.manager.MiXinManagerKt;
import com.drarezo.im.api.model.ElementLocation;
import com.drarezo.im.api.model.ElementShareInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.ImBizMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.biz.model.ElementMsgCard;
import com.drarezo.im.rest.ImResult;
import com.drarezo.mrm.api.MrmSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.rx.Retry;
import com.drarezo.search.adapter.RoamDetailChatAdapter;
import com.drarezo.search.rest.SearchNetManager;
import com.drarezo.search.searchUtils.RoamDataUtils;
import com.drarezo.search.searchUtils.RoamPopMenuHelper;
import com.drarezo.session.activity.GroupAssistantDetailActivity;
import com.drarezo.session.activity.ImageViewerActivity;
import com.drarezo.session.activity.MapActivity;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.chat.V5ChatCellHolder;
import com.drarezo.session.utils.ChatHelper;
import com.drarezo.session.widget.RichQuoteTextLayout;
import com.drarezo.util.StringUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.pullrefresh.OnRefreshListener;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ChatBean;
import com.branoro.bean.MessageBuilder;
import com.branoro.bean.MucServerListBean;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.glide.McUri;
import com.branoro.luckymoney.dialog.LMMessageDialog;
import com.branoro.utils.AppUtil;
import com.branoro.utils.NetDiskUtil;
import com.drarezo.util.NetworkUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.core.chat.session.sid.SidManager2;
import app.core.im.client.chat.ChatManagerProvider;
import app.core.im.biz.OnlineWpsHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

/**
 * Screen for one roamed conversation. Open it with startRoamDetailActivity, which passes the
 * anchor message and the title as extras.
 */
public class RoamDetailActivity extends McBaseActivity {
    @BindView(R.id.detail_list)
    public RecyclerView detail_list;
    @BindView(com.branoro.wrap.R.id.refresh_layout)
    public SmartRefreshLayout refresh_layout;
    public LinearLayoutManager linearLayoutManager;
    public RoamDetailChatAdapter mAdapter;
    public RecyclerView.OnScrollListener mOnScrollListener;
    /**
     * Anchor message from the EXTRA_ITEM extra. Its session id picks the session appkey and the
     * roaming query, and its list position is the scroll and flash target.
     */
    public IMMessage targetMessage;
    /**
     * Toolbar title. It is also passed on as the chat name to image preview, merged-message,
     * video, file and red-packet screens.
     */
    public String title;
    public RoamDetailViewModel viewModel;
    /**
     * Set once the anchor's bubble has flashed, so later idle scroll events never flash it again.
     */
    public boolean hasFlash = false;

    public static final String EXTRA_NAME = "item_name";
    public static final String EXTRA_ITEM = "item_msg";

    @Override
    public boolean hasActionbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_search_activity_roam_detail);
        // Binding has to happen before initView, because detail_list and refresh_layout are only
        // set here.
        ButterKnife.bind(this);
        // Calls the factory's create directly, so each new activity instance gets a fresh view
        // model and the paging state starts empty.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(RoamDetailViewModel.class);
        targetMessage = (IMMessage) getIntent().getSerializableExtra(EXTRA_ITEM);
        title = getIntent().getStringExtra(EXTRA_NAME);
        // initView must come before initData, because the load's completion callback uses mAdapter
        // and the layout manager set up there.
        initView();
        initData();
    }

    /**
     * Builds the first screen in two chained requests. The older page comes first, then flatMap
     * starts the newer page only after it arrives, so imMessages holds older results and then
     * newer ones. The adapter is filled and scrolled only in the completion callback, after both
     * requests finish.
     */
    private void initData() {
        // The roaming appkey depends on the session id. Every roaming request here and in loadData
        // looks it up the same way.
        String appKey = SidManager2.getInstance().getRoamSessionAppkey(targetMessage.getSId());
        // Final local collector shared by the flatMap step and the subscriber, so both pages land
        // in one list before the adapter is touched.
        List<IMMessage> imMessages = new ArrayList<>();
        showLoading();
        SearchNetManager.getInstance().getIMMClient(this)
                .queryRoamingUpChatMessages(appKey, targetMessage.getSId(), viewModel.getTopId(targetMessage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<ImResult<List<ImBizMessage>>, ObservableSource<ImResult<List<ImBizMessage>>>>() {
                    @Override
                    public ObservableSource<ImResult<List<ImBizMessage>>> apply(@NonNull ImResult<List<ImBizMessage>> listImResult) throws Exception {
                        List<ImBizMessage> data = listImResult.getData();
                        // Filtering builds the display list, but the cursor below is read from the
                        // raw data. A page whose messages are all filtered out still moves the
                        // cursor forward.
                        List<IMMessage> msgList = RoamDataUtils.INSTANCE.filterTheRoamData(data);
                        // An empty page means there is nothing older. Otherwise the first raw
                        // element's mid becomes filterTopId. For example, with mids [101, 102,
                        // 103] filterTopId becomes 101.
                        if (data.size() > 0) {
                            viewModel.filterTopId = data.get(0).getMid();
                            viewModel.canloadUpmore = true;
                        } else {
                            viewModel.canloadUpmore = false;
                        }
                        imMessages.addAll(msgList);
                        // Second request, for messages after the anchor. It runs on io and comes
                        // back to the main thread like the first.
                        return SearchNetManager.getInstance().getIMMClient(RoamDetailActivity.this)
                                .queryRoamingDownChatMessages(appKey, targetMessage.getSId(), viewModel.getBottomId(targetMessage))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(listImResult -> {
                    // Runs for the newer page only. The older page was already added inside
                    // flatMap.
                    List<ImBizMessage> data = listImResult.getData();
                    List<IMMessage> msgList = RoamDataUtils.INSTANCE.filterTheRoamData(data);
                    if (data.size() > 0) {
                        // The newer cursor comes from the last raw element. For example, with mids
                        // [201, 202] filterBottomId becomes 202.
                        viewModel.filterBottomId = data.get(data.size() - 1).getMid();
                        viewModel.canloadDownmore = true;
                        refresh_layout.setEnableLoadMore(true);
                    } else {
                        viewModel.canloadDownmore = false;
                    }
                    imMessages.addAll(msgList);
                }, e -> {
                    ToastUtils.showShort(this, e.getMessage());
                    hideTipsDialog();
                }, () -> {
                    // The adapter is replaced as a whole with older then newer messages.
                    mAdapter.clear();
                    mAdapter.addAll(imMessages);
                    // Position of the anchor within the joined list. Scrolling there lays the row
                    // out so the scroll listener can flash it.
                    int contentIndex = RoamDataUtils.INSTANCE.getItemPosition(targetMessage, imMessages);
                    detail_list.scrollToPosition(contentIndex);
                    hideTipsDialog();
                });
    }

    /**
     * Sets up the toolbar, the pull-to-refresh layout, the list, the adapter's click handling and
     * the scroll listener that flashes the anchor.
     */
    private void initView() {
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
        refresh_layout.setRefreshHeader(new McPullRefreshHeader(this));
        // Reuses the header view class as the footer, so both directions show the same pull
        // indicator.
        refresh_layout.setRefreshFooter(new McPullRefreshHeader(this));
        // Load-more starts switched off. initData and loadData(false) switch it back on, and that
        // only after a non-empty newer page.
        refresh_layout.setEnableLoadMore(false);
        refresh_layout.setOnRefreshLoadMoreListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pulling down asks for older messages, which are put before the current list.
                loadData(true);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Pulling up asks for newer messages, which are added after the current list.
                loadData(false);
            }
        });
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        detail_list.setLayoutManager(linearLayoutManager);
        mAdapter = new RoamDetailChatAdapter(this, this);

        // One listener handles every interaction in the list. It decides by tap target and, for
        // bubbles, by message subtype.
        mAdapter.setOnChatItemClickListener(new RoamDetailChatAdapter.OnChatItemClickListener() {
            @Override
            public void onMineAvatarClick() {
                // Tapping your own avatar opens your own card, using the SDK's current uid and
                // appkey.
                Intent intent = new Intent(getContext(), V5VCardActivity.class);
                String uid = MucSdk.uid();
                intent.putExtra("uid", uid);
                intent.putExtra("appkey", MucSdk.appKey());
                startActivity(intent);
            }

            @Override
            public void onOppositeAvatarClick() {
                // The other party's card comes from the session rather than the message. Contact
                // sessions use the part of the session id after the "|" separator, file-transfer
                // sessions use your own uid, and group sessions use the session id itself. Any
                // other session type leaves uid empty.
                String appKey = SidManager2.getInstance().getRoamSessionAppkey(targetMessage.getSId());
                SidType sidType = SidManager2.getInstance().getType(targetMessage.getSId());
                String uid = "";
                if (sidType == SidType.CONTACT) {
                    uid = SidManager2.getInstance().getToId(targetMessage.getSId(), "|");
                } else if (sidType == SidType.FILE_TRANSFER) {
                    uid = MucSdk.uid();
                } else if (sidType == SidType.GROUPCHAT) {
                    uid = targetMessage.getSId();
                }
                Intent intent = new Intent(getContext(), V5VCardActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("appkey", appKey);
                startActivity(intent);
            }

            @Override
            public void onBubbleClick(V5ChatCellHolder holder, IMMessage msg, int position) {
                switch (msg.getMessageSubType()) {
                    case MESSAGE_CHAT_AUDIO:
                    case MESSAGE_MIXIN_CHAT_VOICE:
                        // The audio holder plays the message in place, with no new screen.
                        holder.asAudioHolder().audioView.play(msg);
                        break;
                    case MESSAGE_CHAT_MERGE:
                        MergeMsgListActivity.start(RoamDetailActivity.this, title, msg);
                        break;
                    case MESSAGE_CHAT_IMAGE:
                        // Image checks run in order: server validity, then the expired tag, then
                        // the bucket-error tag. Each one stops with its own toast before any
                        // preview starts.
                        if (!MucServerListBean.isVaild(msg)) {
                            ToastUtils.showShort(RoamDetailActivity.this, R.string.file_err_server);
                            return;
                        }
                        if (holder.asImageHolder().image.getTag(R.id.file_expire) == Boolean.TRUE) {
                            ToastUtils.showShort(RoamDetailActivity.this, R.string.p_session_file_expire_tips);
                            return;
                        }
                        if (holder.asImageHolder().image.getTag(R.id.file_bucket_error) == Boolean.TRUE) {
                            ToastUtils.showShort(RoamDetailActivity.this, R.string.p_session_file_bucket_error_tips);
                            return;
                        }
                        // Previews from the message's IM uri with thum=1 added, and previewImage
                        // also passes the other images in the list.
                        previewImage(holder.asImageHolder().image, McUri.toImUri(msg).appendQueryParameter("thum", "1").build().toString());
                        break;
                    case MESSAGE_CHAT_LOCATION:
                        // The location body keeps latitude and longitude as strings, so they are
                        // parsed to doubles for the map screen. A null body opens nothing.
                        ElementLocation bodyElement = (ElementLocation) msg.getBodyElement();
                        if (bodyElement != null) {
                            MapActivity.navigate(RoamDetailActivity.this, Double.parseDouble(bodyElement.getLatitude()), Double.parseDouble(bodyElement.getLongitude()));
                        }
                        break;
                    case MESSAGE_CHAT_ONLINE_DOCUMENT:
                        // Passes this activity's own extras on to the file handler, with
                        // findInChat switched off.
                        Bundle bundle = getIntent().getExtras();
                        bundle.putBoolean("findInChat", false);
                        ChatMessageHelper.dealWithFile(RoamDetailActivity.this, msg, bundle);
                        break;
                    case MESSAGE_CHAT_SHARE:
                        ChatMessageHelper.dealWithShare(RoamDetailActivity.this, (ElementShareInfo) msg.getBodyElement());
                        break;
                    case MESSAGE_CHAT_COCO_TASK:
                        CocoHelperKt.openCocoTask(RoamDetailActivity.this, msg);
                        break;
                    case MESSAGE_CHAT_VIDEO:
                    case MESSAGE_MIXIN_CHAT_VIDEO:
                        // Video uses the same three checks as images, but reads expiry and bucket
                        // errors from the video view instead of view tags.
                        if (!MucServerListBean.isVaild(msg)) {
                            ToastUtils.showShort(RoamDetailActivity.this, R.string.file_err_server);
                            return;
                        }
                        if (holder.asVideoHolder().videoView.isFileExpire()) {
                            ToastUtils.showShort(RoamDetailActivity.this, R.string.p_session_file_expire_tips);
                            return;
                        }
                        if (holder.asVideoHolder().videoView.isFileBucketError()) {
                            ToastUtils.showShort(RoamDetailActivity.this, R.string.p_session_file_bucket_error_tips);
                            return;
                        }
                        // The video state stream is tied to the activity lifecycle, so a result
                        // that arrives after the screen closes is dropped.
                        ChatBean.getInstance().getVideoState(msg).compose(bindToLifecycle())
                                .subscribe(s -> {
                                    switch (s.getStateType()) {
                                        case EXIST:
                                            // The player opens through an implicit intent whose
                                            // action is the package name plus ".player". A local
                                            // copy that still needs a read receipt is first marked
                                            // read off the main thread (the receipt waits for the
                                            // server) while the loading dialog shows.
                                            Intent pi = new Intent(RoamDetailActivity.this.getPackageName() + ".player");
                                            pi.putExtra("video_path", s.getVideoPath());
                                            pi.putExtra("msg", (Serializable) msg);
                                            pi.putExtra("findInChat", false);
                                            pi.putExtra("name", title);
                                            if (MiXinManagerKt.needRead(msg)) {
                                                showLoading();
                                                Observable.fromCallable(() -> {
                                                    ChatManagerProvider.instance().hasRead(msg, MucSdk.curUserInfo().getName(), msg.getfApp());
                                                    msg.setIsAtMe(0);
                                                    return msg;
                                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                        .compose(bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                                                        .subscribe(m -> {
                                                            hideTipsDialog();
                                                            startActivity(pi);
                                                        }, e -> hideTipsDialog());
                                            } else {
                                                startActivity(pi);
                                            }
                                            break;
                                        case NO_EXIST:
                                            // The file is missing, so the tap starts a download. A
                                            // tap during DOWNLOAD pauses it instead.
                                            holder.asVideoHolder().videoView.download();
                                            break;
                                        case DOWNLOAD:
                                            holder.asVideoHolder().videoView.pause();
                                            break;
                                        case OUT_OF_DATE:
                                            ToastUtils.showShort(RoamDetailActivity.this, R.string.p_session_file_expire_tips);
                                            break;
                                        case FILE_NO_PERMISSION:
                                            ToastUtils.showShort(RoamDetailActivity.this, R.string.p_session_file_bucket_error_tips);
                                            break;
                                        default:
                                            break;
                                    }
                                });
                        break;
                    case MESSAGE_CHAT_RED_PACKET:
                        // The red-packet target uid is chosen like the opposite-avatar one, except
                        // that the fallback is the session id instead of an empty string.
                        String chatName = title;
                        String appKey = SidManager2.getInstance().getRoamSessionAppkey(targetMessage.getSId());
                        SidType sidType = SidManager2.getInstance().getType(targetMessage.getSId());
                        String uid = targetMessage.getSId();
                        if (sidType == SidType.CONTACT) {
                            uid = SidManager2.getInstance().getToId(targetMessage.getSId(), "|");
                        } else if (sidType == SidType.FILE_TRANSFER) {
                            uid = MucSdk.uid();
                        } else if (sidType == SidType.GROUPCHAT) {
                            uid = targetMessage.getSId();
                        }
                        // Red packets need the network. Offline, a dialog opens instead, with its
                        // cancel button text set to null.
                        if (NetworkUtils.isConnected(getContext())) {
                            ChatMessageHelper.dealWithLuckMoney(RoamDetailActivity.this, msg, chatName, targetMessage.getSId(), uid, appKey);
                        } else {
                            LMMessageDialog lmMessageDialog = new LMMessageDialog(getActivity(), getString(com.branoro.wrap.R.string.lm_tip), getString(com.branoro.wrap.R.string.lm_network_disabled));
                            lmMessageDialog.setCancelBtnText(null);
                            lmMessageDialog.show();
                        }
                        break;
                    case MESSAGE_CHAT_CARD:
                        // Card and vibrate messages let their own holders handle the tap.
                        holder.asCardHolder().msgCardView.performCardClick();
                        break;
                    case MESSAGE_CHAT_VIBRATE:
                        holder.asVibrateHolder().play();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onBubbleLongClick(V5ChatCellHolder holder, IMMessage chatMessage, int position) {
                // Long press always opens the roaming menu on the bubble and returns true, so the
                // event is used up.
                RoamPopMenuHelper.getInstance().showRoamChatMenu(RoamDetailActivity.this, title, chatMessage, holder.bubbleLayout);
                return true;
            }

            @Override
            public void onNetDiskLeftClick(String SId, String appKey, int position, JSONObject resultMessage) {
                NetDiskUtil.clickAdapterLeft(RoamDetailActivity.this, position, SId, resultMessage, appKey);
            }

            @Override
            public void onOnLineWpsLeftClick(@androidx.annotation.NonNull IMMessage msg, String msgFrom) {
                // The two online-WPS taps differ only in the boolean passed to openOnlineFile:
                // true for left, false for right.
                OnlineWpsHelper.openOnlineFile(RoamDetailActivity.this, msg, true, "online-file");
            }

            @Override
            public void onOnLineWpsRightClick(@androidx.annotation.NonNull IMMessage msg, String msgFrom) {
                OnlineWpsHelper.openOnlineFile(RoamDetailActivity.this, msg, false, "online-file");
            }

            @Override
            public void onFileLeftClick(@androidx.annotation.NonNull IMMessage msg) {
                ChatHelper.clickOnlineDoc(RoamDetailActivity.this, msg);
            }

            @Override
            public void onFileRightClick(@androidx.annotation.NonNull IMMessage msg) {
                // Like the online-document case: the activity's extras with findInChat false, plus
                // the chat title as chatName.
                Bundle bundle = getIntent().getExtras();
                bundle.putBoolean("findInChat", false);
                bundle.putString("chatName", title);
                ChatHelper.previewFile(msg, RoamDetailActivity.this, bundle);
            }
            @Override
            public void onNetDiskRightClick(IMMessage msg, String appKey, String resultMessage) {
                NetDiskUtil.clickAdapterRight(RoamDetailActivity.this, msg, appKey, resultMessage);
            }

            @Override
            public void onMsgCardClick(View view, IMMessage message, ElementMsgCard card) {
                // Message cards open in the web container only when they carry a non-empty URL.
                // Otherwise the tap does nothing.
                String url = card.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    WebHelper.intent(view.getContext())
                            .url(url)
                            .from(From.WEB)
                            .title(card.getTitle())
                            .start();
                }
            }

            @Override
            public void onRichTextClick(View view, IMMessage msg, int position) {
                // Inside rich text, an image's tag is added as the taskId query parameter, next to
                // thum=1, so the viewer opens that embedded picture.
                if (view instanceof ImageView) {
                    previewImage(view, McUri.toImUri(msg).appendQueryParameter("thum", "1").appendQueryParameter("taskId", view.getTag().toString()).build().toString());
                } else if (view instanceof RichQuoteTextLayout) {
                    // A tapped quote opens the chat screen in quote-preview mode for this session.
                    // uid and appkey point at the other party: the recipient if you sent the
                    // message, the sender otherwise. Find-in-chat is turned off.
                    Intent intent = V5ChatActivity.intent(getContext())
                            .sid(targetMessage.getSId())
                            .name(view.getContext().getString(R.string.p_favorites_merge_msg_list_title))
                            .uid(msg.isSender() ? msg.getToId() : msg.getFId())
                            .appkey(msg.isSender() ? msg.getApp_key() : msg.getfApp())
                            .msg(msg)
                            .disableFindInChat(true)
                            .rollback(2)
                            .get();
                    intent.putExtra("previewQuote", true);
                    startActivity(intent);
                }
            }

            @Override
            public void onAvatarClick(View view, IMMessage chatMessage, int position) {
                // Messages from the group-assistant app check the assistant's status before
                // opening its page. Every other sender opens a normal contact card.
                if (StringUtils.getStringByName(view.getContext(), "group_assistant_app_key").equals(chatMessage.getfApp())) {
                    MrmSdk.Companion.getInstanceLazy().getRestClient(view.getContext())
                            .checkAssistantStatus(chatMessage.getSId(), chatMessage.getFId(), "7a34aeaa")
                            .subscribeOn(Schedulers.io()).compose(new Retry<>())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Result<Boolean>>() {
                        @Override
                        public void accept(Result<Boolean> booleanResult) throws Exception {
                            boolean success = booleanResult.isSuccess();
                            // Only a successful reply whose data is false shows the removed
                            // dialog. A true result, or a failed result, falls through and opens
                            // the assistant detail page.
                            if (success && !booleanResult.getData()) {
                                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.group_assistant_remove_role_dialog, null);
                                TextView confirmTxt = inflate.findViewById(R.id.dialog_confirm);
                                TextView dialogTv = inflate.findViewById(R.id.dialog_tv);
                                dialogTv.setText(getResources().getString(R.string.p_session_group_assistant_removed));
                                AlertDialog dialog = new AlertDialog.Builder(RoamDetailActivity.this, R.style.InputDialog)
                                        .setView(inflate)
                                        .create();
                                // The dialog can only be closed with its confirm button, not by
                                // tapping outside.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                confirmTxt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                return;
                            }
                            GroupAssistantDetailActivity.Companion.startGroupAssistantDetailActivity(RoamDetailActivity.this, chatMessage.getFId(), chatMessage.getSId(), chatMessage.getFName(), false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A request error also opens the detail page, so the tap is never
                            // lost.
                            GroupAssistantDetailActivity.Companion.startGroupAssistantDetailActivity(RoamDetailActivity.this, chatMessage.getFId(), chatMessage.getSId(), chatMessage.getFName(), false);
                        }
                    });
                    return;
                }
                Intent intent = new Intent(getContext(), V5VCardActivity.class);
                intent.putExtra("uid", chatMessage.getFId());
                intent.putExtra("appkey", chatMessage.getfApp());
                startActivity(intent);
            }
        });
        detail_list.setAdapter(mAdapter);
        // Flashes the anchor once its row is on screen. This is checked both when a user scroll
        // settles and after layout passes.
        mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!hasFlash) {
                        //先判断当前是否已经滑动到目标位置
                        int contentIndex = RoamDataUtils.INSTANCE.getItemPosition(targetMessage, mAdapter.getMsgList());
                        // findViewHolderForLayoutPosition returns null when the row is not laid
                        // out, so the flash waits until the anchor is visible.
                        RecyclerView.ViewHolder viewHolder = detail_list.findViewHolderForLayoutPosition(contentIndex);
                        if (null != viewHolder) {
                            flashMsg(viewHolder);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView calls onScrolled with dx and dy of 0 after a layout pass, such as
                // the one after scrollToPosition. That lets the flash fire with no user scroll.
                if ((dy == 0) && (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) {
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                    if (!hasFlash) {
                        int contentIndex = RoamDataUtils.INSTANCE.getItemPosition(targetMessage, mAdapter.getMsgList());
                        // The anchor must lie within the first and last visible positions. For
                        // example, with rows 10 to 18 visible and the anchor at 12 it flashes, and
                        // with the anchor at 20 it waits.
                        if (contentIndex >= firstVisibleItemPosition && contentIndex <= lastVisibleItemPosition) {
                            RecyclerView.ViewHolder viewHolder = detail_list.findViewHolderForLayoutPosition(contentIndex);
                            if (null != viewHolder) {
                                flashMsg(viewHolder);
                            }
                        }
                    }
                }
            }
        };
        detail_list.addOnScrollListener(mOnScrollListener);
    }

    /**
     * Pulses the bubble's alpha from 0.1 to 1.0 over 300 ms. With three reverse repeats it plays
     * four passes, about 1.2 s, and ends on a fading pass.
     */
    private void flashMsg(RecyclerView.ViewHolder viewHolder) {
        // Set before the type check, so even a row that is not a chat cell counts as flashed and
        // is never retried.
        hasFlash = true;
        if (viewHolder instanceof V5ChatCellHolder) {
            V5ChatCellHolder cellHolder = (V5ChatCellHolder) viewHolder;
            View bubbleView = cellHolder.bubbleLayout;
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setRepeatCount(3);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (null != bubbleView) {
                        // Clears the finished animation from the bubble. With no fill-after, it
                        // goes back to full opacity.
                        bubbleView.setAnimation(null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bubbleView.startAnimation(alphaAnimation);
        }
    }

    /**
     * Loads one more page in the given direction and rebuilds the adapter. isUp true puts the
     * older page before the list, and false adds the newer page after it.
     */
    private void loadData(boolean isUp) {
        String appKey = SidManager2.getInstance().getRoamSessionAppkey(targetMessage.getSId());
        if (isUp) {
            SearchNetManager.getInstance().getIMMClient(this)
                    .queryRoamingUpChatMessages(appKey, targetMessage.getSId(), viewModel.getTopId(targetMessage))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listImResult -> {
                        List<ImBizMessage> data = listImResult.getData();
                        List<IMMessage> msgList = RoamDataUtils.INSTANCE.filterTheRoamData(data);
                        if (data.size() > 0) {
                            viewModel.filterTopId = data.get(0).getMid();
                            viewModel.canloadUpmore = true;
                            // An empty older page also switches pull-down off, so the user cannot
                            // keep asking for history that does not exist.
                            refresh_layout.setEnableRefresh(true);
                        } else {
                            viewModel.canloadUpmore = false;
                            refresh_layout.setEnableRefresh(false);
                        }
                        // The page is put first. For example, current [a, b] plus new [x, y] gives
                        // [x, y, a, b].
                        msgList.addAll(mAdapter.getMsgList());
                        mAdapter.clear();
                        mAdapter.addAll(RoamDataUtils.INSTANCE.dealTheMergeMessage(msgList));
                    }, e -> {
                        ToastUtils.showShort(this, e.getMessage());
                        refresh_layout.finishRefresh();
                        refresh_layout.finishLoadMore();
                    }, () -> {
                        // Both finish calls run whichever direction was loaded, so the same
                        // handler ends either indicator.
                        refresh_layout.finishRefresh();
                        refresh_layout.finishLoadMore();
                    });
        } else {
            SearchNetManager.getInstance().getIMMClient(this)
                    .queryRoamingDownChatMessages(appKey, targetMessage.getSId(), viewModel.getBottomId(targetMessage))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listImResult -> {
                        List<ImBizMessage> data = listImResult.getData();
                        List<IMMessage> msgList = RoamDataUtils.INSTANCE.filterTheRoamData(data);
                        if (data.size() > 0) {
                            viewModel.filterBottomId = data.get(data.size() - 1).getMid();
                            viewModel.canloadDownmore = true;
                            // A non-empty newer page switches load-more on. initData does the same
                            // for the first newer page.
                            refresh_layout.setEnableLoadMore(true);
                        } else {
                            viewModel.canloadDownmore = false;
                            refresh_layout.setEnableLoadMore(false);
                        }
                        List<IMMessage> allMsgs = mAdapter.getMsgList();
                        // New messages go after the existing ones. For example, current [a, b]
                        // plus new [x, y] gives [x, y] added after [a, b].
                        allMsgs.addAll(msgList);
                        mAdapter.clear();
                        mAdapter.addAll(allMsgs);
                    }, e -> {
                        ToastUtils.showShort(this, e.getMessage());
                        refresh_layout.finishRefresh();
                        refresh_layout.finishLoadMore();
                    }, () -> {
                        refresh_layout.finishRefresh();
                        refresh_layout.finishLoadMore();
                    });
        }
    }

    /**
     * Opens the image viewer on the tapped picture. It passes the list narrowed by the predicate
     * so the viewer can show the other pictures in this history.
     */
    private void previewImage(@NonNull View view, @NonNull String imgPath) {
        String chatName = title;

        List<IMMessage> msgList = mAdapter.getMsgList();
        // The predicate keeps messages that are not recalled and are either image or rich-text
        // subtypes. Rich text counts because it can hold embedded images.
        List<IMMessage> filterResult = CollectionsKt.filter(msgList, imMessage -> imMessage.isRecalled() == false && (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT));

        ImageViewerActivity.previewImageForRoam(this, view, imgPath, chatName, filterResult);
    }

    private void requestReadNonTrace(final IMMessage message) {
        Observable.fromCallable(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                MessageBuilder.notifyMsgBuilder()
                        .mids(message)
                        .visible(false)
                        .subType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE)
                        .buildAndSend();
                return new JsonObject();
            }
        }).subscribeOn(AppUtil.appPool()).subscribe();
    }

    /**
     * Entry point for this screen. It puts the message in as a Serializable under EXTRA_ITEM and
     * the title under EXTRA_NAME, which onCreate reads back with the same keys.
     */
    public static void startRoamDetailActivity(Context context, IMMessage item, String name) {
        Intent intent = new Intent(context, RoamDetailActivity.class);
        intent.putExtra(EXTRA_ITEM, (Serializable) item);
        intent.putExtra(EXTRA_NAME, name);
        context.startActivity(intent);
    }
}
