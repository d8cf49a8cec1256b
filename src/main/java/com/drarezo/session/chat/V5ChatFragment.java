/*
 * Runs one session's chat inside V5ChatActivity, reading sid, uid and appkey from the activity's
 * Intent once the view exists. loadMessages is the single refresh path. On the io thread it reads
 * the latest PAGE_SIZE visible messages and optionally marks them read and clears the session's
 * unread count; on the main thread it replaces the adapter's data and scrolls. Resume, IM
 * listeners for received, recalled and read-state changes, meeting chat events, sends and a
 * one-second countdown timer all call it. Every send builds an IMMessage with newMessage; file
 * kinds first upload through upload(), which polls the FileState table for the task's state, and
 * the shared send() helper reports failure and reloads. The nonTraceMode field picks the non-trace
 * kinds of text, sticker and picture.
 */
package com.drarezo.session.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.connect.R;
import com.branoro.fragment.McBaseFragment;
import com.branoro.luckymoney.activity.CreateActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MeetingChatListener;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.manager.MiXinManager;
import com.drarezo.im.api.manager.MiXinManagerKt;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.NonTraceManagerKt;
import com.drarezo.im.api.model.ElementLocation;
import com.drarezo.im.api.model.ElementShareInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.base.BaseActivity;
import com.drarezo.log.MLog;
import com.drarezo.matisse.internal.entity.Item;
import com.branoro.utils.AvChatUtil;
import com.drarezo.meeting.MeetingTool;
import com.drarezo.meeting.ui.McAudioVideoActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.MapActivity;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.session.events.GroupAVChatStatusEvent;
import com.drarezo.session.events.UpdateMeetingChatEvent;
import com.drarezo.session.fragment.AVChatTipFragment;
import com.drarezo.session.utils.ChatHelper;
import com.drarezo.sticker.ui.StickerPackageListActivity;
import com.drarezo.util.FileUtils;
import com.drarezo.util.ToastUtils;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.branoro.activity.FileChooseActivity;
import com.branoro.fragment.PermissionSettingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.chat.common.ChatInputNotifier;
import app.chat.common.MimeTypeUtils;
import app.chat.listeners.VoiceMessageConsumer;
import app.core.chat.session.sid.SidManager2;
import app.core.im.client.chat.ChatManagerProvider;
import app.core.im.data.manager.CacheManager;
import app.core.im.sdk.manager.TeamManager;
import app.data.manager.MessageDao;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat of one session (hosted by V5ChatActivity, which it reads its sid, peer and app key
 * from): its messages, which are read (and receipted) while it is in front, and the input: text
 * (non-trace in non-trace mode), a voice recording, a location, a file, a picture or a video, a
 * sticker or a red packet. A
 * burn-after-reading chat sends its kinds of message, and the messages read in it count down
 * and go. A group chat shows its running audio/video call in a banner.
 */
public class V5ChatFragment extends McBaseFragment implements ChatEnv {
    /**
     * The most recent messages read per load. Older ones are not shown, and a scroll target
     * outside them is not found.
     */
    private static final int PAGE_SIZE = 200;
    /**
     * Request codes for this fragment's startActivityForResult calls. A location comes back under
     * MapActivity.REQUEST_LOCATION instead, which the activity routes here.
     */
    private static final int REQUEST_FILE = 11;
    private static final int REQUEST_MEDIA = 12;
    private static final int REQUEST_RED_PACKET = 13;
    private static final int REQUEST_STICKER = 14;
    private static final int REQUEST_APP_FILES = 15;
    /**
     * How long upload() keeps polling. Example: 120,000 ms with a 200 ms pause gives at most about
     * 600 polls.
     */
    private static final long UPLOAD_TIMEOUT_MS = 120_000;

    /**
     * Read once in onViewCreated. Every listener compares incoming messages against it.
     */
    private String sid;
    private String uid;
    private String appkey;
    private boolean groupChat;
    /**
     * Starts off each time the fragment is created and is changed only by toggleNonTraceMode.
     */
    private boolean nonTraceMode;
    private V5ChatAdapter adapter;
    private RecyclerView chatList;
    private EditText input;
    private TextView voiceTip;
    /**
     * The hold-to-talk recorder of this fragment. It is separate from the player the rows use.
     */
    private final AudioManager audioManager = new AudioManager();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_session_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These keys match V5ChatActivity's EXTRA_SID, EXTRA_UID and EXTRA_APPKEY values.
        Intent intent = requireActivity().getIntent();
        sid = intent.getStringExtra("sid");
        uid = intent.getStringExtra("uid");
        appkey = intent.getStringExtra("appkey");
        groupChat = SidManager2.getInstance().getType(sid) == SidType.GROUPCHAT;
        // In a burn-after-reading chat, location, file, red packet, app files, non-trace mode and
        // calls are hidden below.
        boolean miXin = MiXinManagerKt.isMiXinWithSid(sid);

        adapter = new V5ChatAdapter(this, groupChat);
        chatList = view.findViewById(R.id.chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // Stacking from the end keeps a short list at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(adapter);

        input = view.findViewById(R.id.chat_input);
        Button send = view.findViewById(R.id.chat_send);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only for text that is not blank after trimming, which
                // is the same trim the click uses.
                send.setEnabled(s.toString().trim().length() > 0);
            }
        });
        // Reports this user's typing for this sid.
        ChatInputNotifier.INSTANCE.bindInputWatcher(input, sid);
        send.setOnClickListener(v -> {
            sendText(input.getText().toString().trim());
            // The field is cleared right away; sending carries on in the background.
            input.setText("");
        });

        voiceTip = view.findViewById(R.id.chat_voice_tip);
        view.findViewById(R.id.chat_voice).setOnTouchListener(this::onVoiceTouch);
        view.findViewById(R.id.chat_location).setOnClickListener(v -> MapActivity.location(requireActivity()));
        view.findViewById(R.id.chat_file).setOnClickListener(v -> pick(REQUEST_FILE, "*/*"));
        // the files the app keeps (downloaded mail attachments), decrypted
        view.findViewById(R.id.chat_app_files).setOnClickListener(v -> startActivityForResult(new Intent(requireContext(), FileChooseActivity.class), REQUEST_APP_FILES));
        view.findViewById(R.id.chat_media).setOnClickListener(v -> pick(REQUEST_MEDIA, "image/*", "video/*"));
        view.findViewById(R.id.chat_non_trace).setOnClickListener(v -> toggleNonTraceMode());
        view.findViewById(R.id.chat_red_packet).setOnClickListener(v -> createRedPacket());
        view.findViewById(R.id.chat_sticker).setOnClickListener(v ->
                startActivityForResult(new Intent(requireContext(), StickerPackageListActivity.class), REQUEST_STICKER));
        // a burn-after-reading chat sends text, voice, pictures and videos only; non-trace mode is
        // for one-to-one chats
        view.findViewById(R.id.chat_location).setVisibility(miXin ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.chat_file).setVisibility(miXin ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.chat_red_packet).setVisibility(miXin ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.chat_app_files).setVisibility(miXin ? View.GONE : View.VISIBLE);
        // Non-trace mode is offered only in one-to-one chats that are not burn-after-reading.
        view.findViewById(R.id.chat_non_trace).setVisibility(miXin || groupChat ? View.GONE : View.VISIBLE);
        // a one-to-one chat calls its peer (McAudioVideoActivity waits for the answer)
        view.findViewById(R.id.chat_audio_call).setOnClickListener(v -> call(1));
        view.findViewById(R.id.chat_video_call).setOnClickListener(v -> call(2));
        view.findViewById(R.id.chat_audio_call).setVisibility(miXin || groupChat ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.chat_video_call).setVisibility(miXin || groupChat ? View.GONE : View.VISIBLE);

        // Registered against the view's lifecycle, and remove() is bound to ON_DESTROY, so the
        // listener goes with the view.
        MIMClient.listener(new MessageListener() {
            @Override
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void remove() {
                MessageListener.super.remove();
            }

            @Override
            public void received(List<IMMessage> msg) {
                // A batch can mix sessions, so it is scanned and the chat reloads once if any
                // message belongs to it.
                boolean mine = false;
                for (IMMessage m : msg) {
                    if (TextUtils.equals(sid, m.getSId())) {
                        mine = true;
                        // A call message of this chat refreshes the group call banner through
                        // onEvent.
                        if (m.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AV_CHAT) {
                            EventBus.getDefault().post(new GroupAVChatStatusEvent());
                        }
                    }
                }
                if (mine) {
                    // Messages are marked read only while the fragment is resumed. Ones that
                    // arrive in the background stay unread.
                    loadMessages(null, isResumed());
                }
            }

            @Override
            public void recall(List<IMMessage> msgs) {
                reloadIfMine(msgs);
            }

            @Override
            public void readStatusChange(IMMessage message) {
                if (TextUtils.equals(sid, message.getSId())) {
                    // Receipts changed, so the list reloads without marking anything read.
                    loadMessages(null, false);
                }
            }

            @Override
            public void notify(IMMessage message) {
                // Only typing notices for this chat are shown. The subtitle view was made visible
                // by the activity.
                if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_INPUTTING
                        && TextUtils.equals(sid, message.getSId())) {
                    TextView hint = requireActivity().findViewById(R.id.mc_toolbar_subtitle);
                    if (hint != null) {
                        ChatInputNotifier.INSTANCE.showInputtingHint(hint);
                    }
                }
            }
        }).lifecycle(getViewLifecycleOwner().getLifecycle()).register();
        // Each meeting chat state change posts UpdateMeetingChatEvent, which updateMeetingChat
        // turns into a reload.
        MIMClient.listener(new MeetingChatListener() {
            @Override
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void remove() {
                MeetingChatListener.super.remove();
            }

            @Override
            public void onMeetingChatReceive(@NonNull IMMessage message) {
                EventBus.getDefault().post(new UpdateMeetingChatEvent());
            }

            @Override
            public void onMeetingChatRefuse(@NonNull IMMessage message) {
                EventBus.getDefault().post(new UpdateMeetingChatEvent());
            }

            @Override
            public void onMeetingChatTimeOut(@NonNull IMMessage message) {
                EventBus.getDefault().post(new UpdateMeetingChatEvent());
            }

            @Override
            public void onMeetingChatEnd(@NonNull IMMessage message) {
                EventBus.getDefault().post(new UpdateMeetingChatEvent());
            }
        }).lifecycle(getViewLifecycleOwner().getLifecycle()).register();

        // the countdowns of the messages being read, and the removal of those whose time is up
        Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(tick -> adapter.hasCountdown())
                .observeOn(Schedulers.io())
                .doOnNext(tick -> {
                    // Runs on the io thread after the filter, which reads the adapter on the main
                    // thread. Ticks pass only while some row counts down, so an idle chat does no
                    // work. Expired messages are removed before the reload, so they drop off the
                    // list.
                    MiXinManager.get().removeInvalid();
                    NonTraceManager.get().removeInvalid();
                })
                .compose(bindToLifecycle())
                .subscribe(tick -> loadMessages(null, false), MLog::e);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this sid as the open session while the chat is in front, and onPause clears it.
        V5SessionBean.getInstance().setOpenSessionSid(sid);
        IMMessage target = (IMMessage) requireActivity().getIntent().getSerializableExtra("msg");
        // The target message is used once and then removed, so later resumes do not jump back to
        // it.
        requireActivity().getIntent().removeExtra("msg");
        // On resume the list is read with markRead, and it scrolls to the target when one was
        // passed.
        loadMessages(target == null ? null : target.getMid(), true);
        // Refreshes the call banner directly, without waiting for an event.
        onEvent(new GroupAVChatStatusEvent());
    }

    @Override
    public void onPause() {
        V5SessionBean.getInstance().setOpenSessionSid(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A recording still running when the view goes is stopped and its file deleted, not sent.
        if (audioManager.isRecording()) {
            audioManager.stopRecord().subscribe(File::delete, MLog::e);
        }
        super.onDestroyView();
    }

    /**
     * Reloads at most once, however many of the messages belong to this chat.
     */
    private void reloadIfMine(List<IMMessage> msgs) {
        for (IMMessage m : msgs) {
            if (TextUtils.equals(sid, m.getSId())) {
                loadMessages(null, false);
                return;
            }
        }
    }

    /**
     * Reads the session's latest messages and shows them, at the message with the given mid when
     * there is one, else at the latest. With markRead (the chat is in front) the received
     * messages are read: their senders get receipts, and the session's unread count goes; a
     * burn-after-reading or non-trace message waits for its tap.
     */
    void loadMessages(String scrollToMid, boolean markRead) {
        // The whole read, including receipts and the unread reset, runs on the io thread.
        Observable.fromCallable(() -> {
            List<IMMessage> messages = new ArrayList<>();
            for (IMMessage m : MessageDao.getInstance().queryBySid(sid, PAGE_SIZE)) {
                // Only messages whose visible flag is 1 are listed.
                if (m.getVisible() != 1) {
                    continue;
                }
                messages.add(m);
                // A receipt goes out only for a received plain chat message that has a mid and is
                // not yet locally read, and only if it is not non-trace. Non-trace messages wait
                // for their tap in onBubbleClick.
                if (markRead && !m.isSender() && m.getIsLocalRead() == 0 && !TextUtils.isEmpty(m.getMid())
                        && m.getMessageType() == MessageType.MESSAGE_CHAT && !NonTraceManagerKt.isNonTrackMsg(m)) {
                    read(m);
                }
            }
            // The session is saved, and the event posted, only when its unread count is above 0,
            // so a reload that changes nothing writes nothing.
            if (markRead) {
                IMSession session = CacheManager.getInstance().query(sid);
                if (session != null && session.getUnread() > 0) {
                    // Saves a copy of the session with unread 0. The event tells the session list
                    // to update.
                    CacheManager.getInstance().save(session.newBuilder().unread(0).build());
                    EventBus.getDefault().post(new SessionUpdateReadEvent());
                }
            }
            return messages;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(messages -> {
                    // Measured before the data changes: true when the list cannot scroll further
                    // down, so it was at its bottom.
                    boolean atEnd = !chatList.canScrollVertically(1);
                    adapter.setData(messages);
                    // The target row, or -1 when there is no target or it is not among the loaded
                    // messages.
                    int position = scrollToMid == null ? -1 : adapter.indexOf(scrollToMid);
                    if (position >= 0 || atEnd) {
                        // Example: a new message arrives while the user reads older ones, so atEnd
                        // is false and there is no target, and the list stays put. At the bottom
                        // it scrolls to the last row, and max keeps an empty list at position 0.
                        chatList.scrollToPosition(position >= 0 ? position : Math.max(0, adapter.getItemCount() - 1));
                    }
                }, MLog::e);
    }

    /** The signed-in user read a received message (off the main thread): its sender hears of it. */
    private static void read(IMMessage message) {
        // Sends the read receipt with this user's name and app key, then writes the message back
        // through createOrUpdateForNotify.
        ChatManagerProvider.instance().hasRead(message, myName(), MucSdk.appKey());
        MessageDao.getInstance().createOrUpdateForNotify(message);
    }

    private static String myName() {
        // Null when there is no current user info, and newMessage then sets a null sender name.
        return MucSdk.curUserInfo() == null ? null : MucSdk.curUserInfo().getName();
    }

    /** A tap on a message's bubble: it is read, played, opened or acted on by its kind. */
    void onBubbleClick(V5ChatCellHolder holder, IMMessage message) {
        // The first tap on a hidden message only reads it, on the io thread. The reload then shows
        // its content and its countdown.
        if (NonTraceManagerKt.needHide(message) || MiXinManagerKt.needRead(message)) {
            Observable.fromCallable(() -> {
                read(message);
                return message;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                    .subscribe(m -> loadMessages(null, false), MLog::e);
            return;
        }
        switch (message.getMessageSubType()) {
            case MESSAGE_CHAT_AUDIO:
            case MESSAGE_MIXIN_CHAT_VOICE:
                // Played through the cell holder's player, which is shared by every row.
                holder.asAudioHolder().audioView.play(message);
                break;
            case MESSAGE_CHAT_LOCATION:
                ElementLocation location = (ElementLocation) message.getBodyElement();
                if (location != null) {
                    // ElementLocation keeps the coordinates as strings, so they are parsed here.
                    MapActivity.navigate(requireContext(), Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()));
                }
                break;
            case MESSAGE_CHAT_IMAGE:
            case MESSAGE_CHAT_NON_TRACE_IMAGE:
            case MESSAGE_MIXIN_CHAT_IMAGE:
            case MESSAGE_MIXIN_CHAT_IMG_FILE:
            case MESSAGE_CHAT_VIDEO:
            case MESSAGE_MIXIN_CHAT_VIDEO:
                // Pictures and videos of every kind open in the same previewer, with the chat's
                // name as an extra.
                previewFile(message);
                break;
            case MESSAGE_CHAT_RICHTEXT:
                if (ChatMessageHelper.isFile(message)) {
                    previewFile(message);
                }
                break;
            case MESSAGE_CHAT_CARD:
                holder.asCardHolder().msgCardView.performCardClick();
                break;
            case MESSAGE_CHAT_SHARE:
                ChatMessageHelper.dealWithShare(requireContext(), (ElementShareInfo) message.getBodyElement());
                break;
            case MESSAGE_CHAT_VIBRATE:
                holder.asVibrateHolder().play();
                break;
            case MESSAGE_CHAT_RED_PACKET:
                // The chat name comes from the Intent and may be null.
                ChatMessageHelper.dealWithLuckMoney(requireActivity(), message, requireActivity().getIntent().getStringExtra("name"), sid, uid, appkey);
                break;
            default:
                break;
        }
    }

    private void previewFile(IMMessage message) {
        Bundle extras = new Bundle();
        extras.putString("chatName", requireActivity().getIntent().getStringExtra("name"));
        // The host activity must be a BaseActivity for this cast.
        ChatHelper.previewFile(message, (BaseActivity<?>) requireActivity(), extras);
    }

    /** Shows the message list again (a row changed). */
    public void refresh() {
        // Reloads without marking anything read and without a scroll target.
        loadMessages(null, false);
    }

    // ---------------------------------------------------------------- sending

    /**
     * A new message of this chat's user to the peer (a user, or the team) of sid: in a
     * burn-after-reading chat as its kind of the given one.
     */
    public static IMMessage newMessage(String sid, String uid, String appkey, MessageType.SubType subType) {
        // In a burn-after-reading chat, voice, picture and video map to their own kinds and every
        // other kind becomes burn-after-reading text. Example: MESSAGE_CHAT_COMMON becomes
        // MESSAGE_MIXIN_CHAT_TEXT.
        if (MiXinManagerKt.isMiXinWithSid(sid)) {
            switch (subType) {
                case MESSAGE_CHAT_AUDIO:
                    subType = MessageType.SubType.MESSAGE_MIXIN_CHAT_VOICE;
                    break;
                case MESSAGE_CHAT_IMAGE:
                    subType = MessageType.SubType.MESSAGE_MIXIN_CHAT_IMAGE;
                    break;
                case MESSAGE_CHAT_VIDEO:
                    subType = MessageType.SubType.MESSAGE_MIXIN_CHAT_VIDEO;
                    break;
                default:
                    subType = MessageType.SubType.MESSAGE_MIXIN_CHAT_TEXT;
                    break;
            }
        }
        IMMessage message = new IMMessage();
        message.setSId(sid);
        // The recipient is uid: the peer's uid, or the group's team id.
        message.setToId(uid);
        message.setApp_key(appkey);
        message.setFName(myName());
        // The type is taken from the sub type, after any burn-after-reading mapping.
        message.setType(subType.getType().getValue());
        message.setSubType(subType.getValue());
        return message;
    }

    void sendText(String text) {
        // Empty text sends nothing. Callers pass trimmed text.
        if (text.isEmpty()) {
            return;
        }
        // In a burn-after-reading chat, newMessage turns either kind into burn-after-reading text.
        MessageType.SubType subType = nonTraceMode ? MessageType.SubType.MESSAGE_CHAT_NON_TRACE_TEXT : MessageType.SubType.MESSAGE_CHAT_COMMON;
        IMMessage message = newMessage(sid, uid, appkey, subType);
        message.setBody(text);
        // The blocking send runs on the io thread inside send().
        send(Observable.fromCallable(() -> ChatManagerProvider.instance().send(message)));
    }

    /**
     * Opens the red packet form for this chat: a directional one may go to the peer, or to the
     * group's other members.
     */
    private void createRedPacket() {
        Observable.fromCallable(() -> {
            List<String> members = new ArrayList<>();
            if (groupChat) {
                // Fetched locally and remotely on the io thread. The signed-in user is left out.
                for (Member member : TeamManager.getInstance().getMembers(uid, DataFetchType.LOCAL_REMOTE)) {
                    if (!TextUtils.equals(MucSdk.uid(), member.getAccount())) {
                        members.add(member.getAccount());
                    }
                }
            } else {
                members.add(uid);
            }
            // Passed to CreateActivity as an array of accounts.
            return members.toArray(new String[0]);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(members -> startActivityForResult(CreateActivity.createIntent(requireContext(), sid, members), REQUEST_RED_PACKET), MLog::e);
    }

    /**
     * Uploads the file to the IM file server, then sends the message with it in its body (its
     * task id, name and size, and a recording's duration).
     */
    void sendFile(IMMessage message, File file, int duration) {
        // The peer's uid is the upload's recipient.
        send(Observable.fromCallable(() -> sendFileMessage(message, file, uid, duration)));
    }

    /**
     * Uploads the file for toId and sends the message with it (blocking: off the main thread);
     * whether the server took the message.
     */
    public static boolean sendFileMessage(IMMessage message, File file, String toId, int duration) throws Exception {
        JsonObject body = new JsonObject();
        // Blocks until the upload is done. On error or timeout it throws, and send() shows the
        // failure toast.
        body.addProperty("taskId", upload(file, toId));
        body.addProperty("fName", file.getName());
        body.addProperty("fSize", file.length());
        // Only a recording passes a duration, and the file kinds pass 0.
        if (duration > 0) {
            body.addProperty("duration", duration);
        }
        message.setBody(body.toString());
        return ChatManagerProvider.instance().send(message);
    }

    /**
     * A file sent from outside the chat (the share chooser): uploaded for uid, then sent as a file
     * message in the chat sid.
     */
    public static boolean sendFileTo(String sid, String uid, String appkey, File file) throws Exception {
        return sendFileMessage(newMessage(sid, uid, appkey, MessageType.SubType.MESSAGE_CHAT_RICHTEXT), file, uid, 0);
    }

    private void send(Observable<Boolean> sending) {
        // The application context is kept so the toast still works after the fragment leaves. A
        // reload happens only while the fragment is added.
        Context context = requireContext().getApplicationContext();
        sending.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sent -> {
                    // A refused message still triggers a reload, so its failed state shows in the
                    // list.
                    if (!sent) {
                        ToastUtils.showShort(context, R.string.p_session_chat_send_failed);
                    }
                    if (isAdded()) {
                        loadMessages(null, true);
                    }
                }, e -> {
                    MLog.e(e);
                    ToastUtils.showShort(context, R.string.p_session_chat_send_failed);
                });
    }

    /**
     * Uploads a file for toId on the IM file socket and waits for it to be complete on the
     * server; returns its task id.
     */
    public static String upload(File file, String toId) throws Exception {
        // Starts the upload. Progress is then followed through the FileState rows.
        FileBean.Cmd.sendFileReq(toId, file.getPath(), IMFile.FileType.FILE_TYPE_OFFLINE, 0);
        long end = System.currentTimeMillis() + UPLOAD_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            // Reads the newest upload row for this file path.
            List<IMRawColumn> rows = MessageDao.getInstance().query(
                    "SELECT taskId, transState FROM FileState WHERE upload = 1 AND filePath = ? ORDER BY rowid DESC LIMIT 1",
                    new String[]{file.getPath()});
            // No row yet gives null, and polling continues.
            String state = rows.isEmpty() ? null : rows.get(0).getString("transState");
            if ("DONE".equals(state)) {
                return rows.get(0).getString("taskId");
            }
            if ("ERROR".equals(state)) {
                // An error ends the loop early, which leads to the exception below.
                break;
            }
            // Pauses 200 ms between polls.
            Thread.sleep(200);
        }
        // Reached both on timeout and on an error state.
        throw new IOException("upload of " + file.getName() + " failed");
    }

    /** Hold to talk: recording while pressed, sent when let go. */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onVoiceTouch(View v, MotionEvent event) {
        TextView button = (TextView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Without the permission, the press asks for it and is consumed, so recording does
                // not start on this press. A refusal opens the settings dialog.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    new RxPermissions(requireActivity()).request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
                        if (!granted) {
                            new PermissionSettingDialog().showDialog(getChildFragmentManager(), Manifest.permission.RECORD_AUDIO);
                        }
                    }, MLog::e);
                    return true;
                }
                // Each recording goes to the same cache file, "voice".
                if (audioManager.startRecord(new File(requireContext().getCacheDir(), "voice"))) {
                    voiceTip.setVisibility(View.VISIBLE);
                    voiceTip.setText(getString(R.string.p_session_chat_recording, 0));
                    // The tip's seconds update once a second and stop when recording ends.
                    Observable.interval(1, TimeUnit.SECONDS).takeWhile(t -> audioManager.isRecording())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(t -> voiceTip.setText(getString(R.string.p_session_chat_recording, audioManager.getRecordSeconds())), MLog::e);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both letting go and a cancelled gesture stop the recording and hand the file to
                // VoiceMessageConsumer.
                if (audioManager.isRecording()) {
                    audioManager.stopRecord().subscribe(new VoiceMessageConsumer(audioManager, button,
                            sid, uid, appkey, voiceTip, getString(R.string.p_session_chat_voice_hold)));
                }
                return true;
            // Other events are not consumed.
            default:
                return false;
        }
    }

    /**
     * The recording ended (VoiceMessageConsumer): the voice buttons show their rest state, and a
     * recording of a second or more is sent as a voice message of the chat (sid, uid, appkey).
     */
    public static void onAudioResult(AudioManager audioManager, TextView timeView, String sid, String uid, String appkey,
                                     TextView durationView, String restText, Object result) {
        // Restores the button's text and hides the recording tip before checking the result.
        timeView.setText(restText);
        durationView.setVisibility(View.GONE);
        File file = (File) result;
        int duration = audioManager.getDuration();
        // A recording shorter than a second (duration 0) is deleted and not sent.
        if (duration < 1) {
            file.delete();
            ToastUtils.showShort(timeView.getContext(), R.string.p_session_voice_too_short);
            return;
        }
        // Finds this fragment from the button view, which must lie inside its view.
        V5ChatFragment chat = FragmentManager.findFragment(timeView);
        chat.sendFile(newMessage(sid, uid, appkey, MessageType.SubType.MESSAGE_CHAT_AUDIO), file, duration);
    }

    private void pick(int requestCode, String... types) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(types.length == 1 ? types[0] : "*/*");
        if (types.length > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, does nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_RED_PACKET) {
            // the red packet made on the form goes to the chat as its message
            JsonObject body = new JsonObject();
            body.addProperty("rid", data.getStringExtra(CreateActivity.EXTRA_RID));
            // The red packet type defaults to 1 when the form does not return one.
            body.addProperty("type", data.getIntExtra(CreateActivity.EXTRA_TYPE, 1));
            body.addProperty("greeting", data.getStringExtra(CreateActivity.EXTRA_GREETING));
            body.addProperty("coverId", data.getStringExtra(CreateActivity.EXTRA_COVER_ID));
            IMMessage message = newMessage(sid, uid, appkey, MessageType.SubType.MESSAGE_CHAT_RED_PACKET);
            message.setBody(body.toString());
            send(Observable.fromCallable(() -> ChatManagerProvider.instance().send(message)));
        } else if (requestCode == REQUEST_STICKER) {
            // the chosen sticker's picture goes as a picture (a non-trace sticker in non-trace mode)
            String url = data.getStringExtra(StickerPackageListActivity.EXTRA_URL);
            // The file is named from the sticker's id plus ".png".
            String name = data.getStringExtra(StickerPackageListActivity.EXTRA_ID) + ".png";
            Context context = requireContext().getApplicationContext();
            IMMessage message = newMessage(sid, uid, appkey, nonTraceMode ? MessageType.SubType.MESSAGE_CHAT_NON_TRACE_STICKER : MessageType.SubType.MESSAGE_CHAT_IMAGE);
            Observable.fromCallable(() -> {
                // Each sticker is saved in its own timestamped directory under chat_send, so equal
                // names do not collide.
                File file = new File(new File(context.getCacheDir(), "chat_send/" + System.currentTimeMillis()), name);
                file.getParentFile().mkdirs();
                // The sticker picture is downloaded from its url on the io thread.
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return file;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> sendFile(message, file, 0), e -> {
                        MLog.e(e);
                        ToastUtils.showShort(context, R.string.p_session_chat_send_failed);
                    });
        } else if (requestCode == MapActivity.REQUEST_LOCATION) {
            ElementLocation location = new ElementLocation();
            // Missing coordinates default to 0.
            location.setLatitude(String.valueOf(data.getDoubleExtra("latitude", 0)));
            location.setLongitude(String.valueOf(data.getDoubleExtra("longitude", 0)));
            location.setAddress(data.getStringExtra("address"));
            IMMessage message = newMessage(sid, uid, appkey, MessageType.SubType.MESSAGE_CHAT_LOCATION);
            message.setBody(location.toString());
            send(Observable.fromCallable(() -> ChatManagerProvider.instance().send(message)));
        } else if (requestCode == REQUEST_APP_FILES && data.getStringArrayListExtra("data") != null) {
            // Each chosen path is sent as a separate file message.
            for (String path : data.getStringArrayListExtra("data")) {
                sendFile(newMessage(sid, uid, appkey, MessageType.SubType.MESSAGE_CHAT_RICHTEXT), new File(path), 0);
            }
        } else if ((requestCode == REQUEST_FILE || requestCode == REQUEST_MEDIA) && data.getData() != null) {
            Uri uri = data.getData();
            Context context = requireContext().getApplicationContext();
            // Captured now, so toggling the mode while the file is copied does not change its
            // kind.
            boolean nonTrace = nonTraceMode;
            Observable.fromCallable(() -> {
                // Copies the picked content into a local file under chat_send on the io thread.
                File file = FileUtils.localFile(context, uri, "chat_send");
                String type = MimeTypeUtils.getMimeType(file.getName());
                MessageType.SubType subType = MessageType.SubType.MESSAGE_CHAT_RICHTEXT;
                // The MIME type comes from the file name. Pictures become pictures (non-trace ones
                // in non-trace mode), videos become videos in any mode, and anything else becomes
                // a file message.
                if (type != null && type.startsWith("image/")) {
                    subType = nonTrace ? MessageType.SubType.MESSAGE_CHAT_NON_TRACE_IMAGE : MessageType.SubType.MESSAGE_CHAT_IMAGE;
                } else if (type != null && type.startsWith("video/")) {
                    subType = MessageType.SubType.MESSAGE_CHAT_VIDEO;
                    // a video goes compressed
                    file = new File(ChatHelper.INSTANCE.compressVideo(context, Collections.singletonList(new Item(Uri.fromFile(file), file.getPath(), type))).get(0).path);
                }
                return Pair.create(newMessage(sid, uid, appkey, subType), file);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(picked -> sendFile(picked.first, picked.second, 0), e -> {
                        MLog.e(e);
                        ToastUtils.showShort(context, R.string.p_session_chat_send_failed);
                    });
        }
    }

    // ---------------------------------------------------------------- ChatEnv, events

    /** Non-trace mode (one-to-one chats): the texts and pictures sent can't be kept by the peer. */
    @Override
    public void toggleNonTraceMode() {
        nonTraceMode = !nonTraceMode;
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.chat_non_trace).setSelected(nonTraceMode);
            // The input hint shows which mode is on.
            input.setHint(nonTraceMode ? R.string.p_session_chat_non_trace_hint : R.string.p_session_chat_input_hint);
        }
    }

    /** An audio (contactType 1) or video (2) call to the chat's peer, unless one is going on. */
    private void call(int contactType) {
        // The call starts only when MeetingTool allows a new meeting.
        if (MeetingTool.canCreateMeeting()) {
            McAudioVideoActivity.createAudioVideoSingle(requireContext(), uid, appkey, 1, contactType);
        }
    }

    /** The group's audio/video call started or ended: the banner shows the running one. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupAVChatStatusEvent event) {
        // One-to-one chats have no banner.
        if (!groupChat) {
            return;
        }
        // Reads the latest call message of this session on the io thread.
        Observable.fromCallable(() -> MessageDao.getInstance().query("SELECT body, fId, fName FROM Message WHERE sId = ? AND type = ?"
                        + " AND subType = ? ORDER BY timestamp DESC LIMIT 1", new String[]{sid,
                        String.valueOf(MessageType.MESSAGE_CHAT.getValue()), String.valueOf(MessageType.SubType.MESSAGE_CHAT_AV_CHAT.getValue())}))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(rows -> {
                    // With no call message the body is empty, so the call counts as not running
                    // and any banner goes.
                    JSONObject body = rows.isEmpty() ? new JSONObject() : new JSONObject(rows.get(0).getString("body"));
                    String operation = body.optString("operation");
                    // The call counts as running when its last operation is START, ACCEPT or
                    // TRANSFORM, and any other operation counts as ended. Example: a last
                    // operation of "START" shows the banner.
                    boolean running = "START".equals(operation) || "ACCEPT".equals(operation) || "TRANSFORM".equals(operation);
                    FragmentManager fm = getChildFragmentManager();
                    if (running) {
                        IMRawColumn row = rows.get(0);
                        // The chat type defaults to 1 when the body has none.
                        AVChatTipFragment tip = AVChatTipFragment.newInstance(row.getString("fName"), row.getString("fId"),
                                body.optString("roomId"), body.optInt("chatType", 1));
                        // a tap on the banner joins the group's call
                        tip.setClickListener((roomId, creatorUid, chatType) -> AvChatUtil.joinByGroupTop(requireActivity(), sid, roomId, chatType));
                        // Replaces any earlier banner. Committing while allowing state loss lets
                        // the result land even after the state has been saved.
                        fm.beginTransaction().replace(R.id.chat_av_tip, tip).commitNowAllowingStateLoss();
                    } else if (fm.findFragmentById(R.id.chat_av_tip) != null) {
                        // The banner is removed only when one is shown.
                        fm.beginTransaction().remove(fm.findFragmentById(R.id.chat_av_tip)).commitNowAllowingStateLoss();
                    }
                }, MLog::e);
    }

    /** A meeting chat message of the chat changed its state: the rows show it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMeetingChat(UpdateMeetingChatEvent event) {
        // Reloads without marking anything read.
        loadMessages(null, false);
    }
}
