package com.drarezo.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.branoro.activity.ScanLoginActivity;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.model.IMSession;
import com.branoro.serviceno.SnChatActivity;
import com.drarezo.im.api.type.SessionFilterType;
import com.drarezo.scan.LoginScanResult;
import com.drarezo.session.activity.GroupActivity;
import com.drarezo.session.activity.GroupJoinActivity;
import com.drarezo.session.adapter.SessionAdapter;
import com.drarezo.session.adapter.SessionHeaderAdapter;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.session.chat.V5ChatActivity;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.connect.R;
import com.branoro.connect.databinding.PSessionFragmentSessionListBinding;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.fragment.McBaseFragment;

import com.google.gson.Gson;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/**
 * The session list (the home screen's first tab): the user's IM sessions, pinned ones first, then
 * the latest first, each with its unread count; a tap opens the chat. A subclass narrows the list
 * with {@link #getFilterType()} and {@link #getAidType()}: aid type 0 is the main list, without
 * the groups moved into the group aid; aid type 1 is the group aid, only those groups. The main
 * list's options open the user's groups, start a burn-after-reading chat with a user picked in
 * the chooser, or scan a code: a desktop's login code opens its confirmation (ScanLoginActivity),
 * a group's code (GroupQrCodeActivity's "<package>#groupchat#<sid>") the group's join screen.
 */
public class V5SessionFragment extends McBaseFragment {
    public static final int AID_TYPE_NONE = 0;
    public static final int AID_TYPE_GROUP = 1;

    protected PSessionFragmentSessionListBinding binding;
    private SessionHeaderAdapter headerAdapter;
    private SessionAdapter adapter;
    private final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                String code = result.getContents();
                String group = requireContext().getPackageName() + "#groupchat#";
                if (LoginScanResult.isScanMode(code)) {
                    startActivity(new Intent(requireContext(), ScanLoginActivity.class).putExtra(ScanLoginActivity.KEY_MOBILE_SCAN_RESULT,
                            new Gson().fromJson(code, LoginScanResult.class)));
                } else if (code != null && code.contains(group)) {
                    // the sid ends the vCard's NOTE line
                    GroupJoinActivity.start(requireContext(), code.substring(code.indexOf(group) + group.length()).split("\\s")[0], null);
                }
            });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the session model takes the IM core's session updates from now on
        MIMClient.registerListener(V5SessionBean.getInstance());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (getAidType() == AID_TYPE_NONE && getFilterType() == SessionFilterType.ALL) {
            inflater.inflate(R.menu.p_session_list, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.p_session_mixin_chat) {
            ChooseActivity.intent(requireActivity()).actionType(19).isSingle(true).start();
            return true;
        }
        if (item.getItemId() == R.id.p_session_scan) {
            scanLauncher.launch(new ScanOptions());
            return true;
        }
        if (item.getItemId() == R.id.p_session_groups) {
            startActivity(new Intent(requireContext(), GroupActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PSessionFragmentSessionListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerAdapter = new SessionHeaderAdapter();
        adapter = new SessionAdapter(headerAdapter);
        adapter.setOnItemClickListener(this::openChat);
        binding.sessionList.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.sessionList.setAdapter(adapter);
        setEmptyView();
        V5SessionBean.getInstance().getSessions().observe(getViewLifecycleOwner(), list -> adapter.setData(filter(list)));
        Schedulers.io().scheduleDirect(() -> V5SessionBean.getInstance().refresh());
    }

    /** Shows what an empty list looks like; the main list has its header, so it has none. */
    public void setEmptyView() {
    }

    public SessionFilterType getFilterType() {
        return SessionFilterType.ALL;
    }

    public int getAidType() {
        return AID_TYPE_NONE;
    }

    /** A multiple selection in the list is done: the header comes back. */
    public void multiDone() {
        headerAdapter.setVisible(true);
    }

    public SessionAdapter getAdapter() {
        return adapter;
    }

    public SessionHeaderAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    /** A chat was read: the unread counts change. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionUpdateReadEvent event) {
        V5SessionBean.getInstance().refresh();
    }

    /** A group's receive mode changed: it may move into or out of the group aid. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RecModeChangeEvent event) {
        V5SessionBean.getInstance().refresh();
    }

    /** The shown sessions of this list, in the order given. */
    protected List<IMSession> filter(List<IMSession> all) {
        Map<String, String> groupAid = SettingManager.get().getCacheInfo().group_id;
        SessionFilterType filterType = getFilterType();
        List<IMSession> shown = new ArrayList<>();
        for (IMSession session : all) {
            boolean group = session.getGroupId() != null;
            boolean inGroupAid = group && groupAid != null && "a".equals(groupAid.get(session.getGroupId()));
            if (!session.isShown() || inGroupAid != (getAidType() == AID_TYPE_GROUP)) {
                continue;
            }
            switch (filterType) {
                case UNREAD:
                    if (session.getUnread() <= 0) {
                        continue;
                    }
                    break;
                case GROUP:
                    if (!group) {
                        continue;
                    }
                    break;
                case SERVICE_NO:
                    if (TextUtils.isEmpty(session.getServiceNo())) {
                        continue;
                    }
                    break;
                default:
                    break;
            }
            shown.add(session);
        }
        return shown;
    }

    private void openChat(IMSession session) {
        if (!TextUtils.isEmpty(session.getServiceNo())) {
            startActivity(SnChatActivity.intent(requireContext(), session.getSid(), session.getName()));
            return;
        }
        String peer = session.getGroupId() != null ? session.getGroupId() : session.getUid();
        V5ChatActivity.intent(requireContext())
                .sid(session.getSid())
                .name(session.getName())
                .uid(peer)
                .appkey(MIMClient.getAppKey())
                .start();
    }
}
