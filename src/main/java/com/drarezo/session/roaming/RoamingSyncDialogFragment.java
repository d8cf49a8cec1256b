/*
 * onCreate starts syncAll on an io thread as soon as the fragment is created; the dialog only
 * shows a message while it runs. syncAll pages backwards through the server's history, using each
 * page's first mid as the cursor for the next request. It stores every page and returns how many
 * messages were new. On success, done notifies listeners and dismisses the dialog. On failure, the
 * error is logged and the dialog is dismissed. onDestroy disposes the running work.
 */
package com.drarezo.session.roaming;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.ImBizMessage;
import com.drarezo.log.MLog;
import com.drarezo.search.rest.SearchNetManager;
import com.drarezo.search.searchUtils.RoamDataUtils;
import com.branoro.connect.R;

import app.core.chat.session.sid.SidManager2;
import app.data.manager.MessageDao;
import app.message.ListenerRegistry;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Brings a chat's history kept on the server (roaming) onto the device while it shows: page after
 * page, newest first, back to its first message; the messages not kept yet go into the IM
 * database, then
 * the IM client's MessageListeners hear roamingSyncDone. Arguments: "sid".
 */
public class RoamingSyncDialogFragment extends DialogFragment {
    private static final String TAG = "RoamingSyncDialog";
    /**
     * A page with fewer messages than this ends the loop, because it is taken to be the oldest
     * page.
     */
    private static final int PAGE = 20;

    private Disposable sync;

    public static void showDialog(FragmentManager manager, Bundle args) {
        RoamingSyncDialogFragment dialog = new RoamingSyncDialogFragment();
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.p_search_roaming_sync).create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = requireArguments().getString("sid");
        if (TextUtils.isEmpty(sid)) {
            // With no sid nothing starts and sync stays null, which onDestroy checks for.
            dismissAllowingStateLoss();
            return;
        }
        // The application context outlives the dialog, so the background work holds no reference
        // to the fragment or its activity.
        Context context = requireContext().getApplicationContext();
        sync = Observable.fromCallable(() -> syncAll(context, sid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> done(), e -> {
                    MLog.e(e);
                    dismissAllowingStateLoss();
                });
    }

    /**
     * Fetches the session's pages, each older than the last, and keeps their new messages; how
     * many.
     */
    private static int syncAll(Context context, String sid) {
        // The local sid maps to the roaming app key and to the server's own sid, and the request
        // uses both.
        String appKey = SidManager2.getInstance().getRoamSessionAppkey(sid);
        String serverSid = SidManager2.getInstance().getOriginalSid(sid);
        // A null cursor asks for the first page; each later request passes the previous page's
        // first mid.
        String endId = null;
        int kept = 0;
        while (true) {
            List<ImBizMessage> page = SearchNetManager.getInstance().getIMMClient(context)
                    .queryRoamingUpChatMessages(appKey, serverSid, endId).blockingFirst().getData();
            if (page == null || page.isEmpty()) {
                return kept;
            }
            endId = page.get(0).getMid();
            int fresh = 0;
            // Counting and storing both use the filtered list, so messages removed by the filter
            // are neither counted nor stored.
            List<IMMessage> messages = RoamDataUtils.INSTANCE.filterTheRoamData(page);
            for (IMMessage m : messages) {
                // The count has to be taken before createIfNotExists, because afterwards every
                // message on the page would be found. For example, if 20 messages remain after
                // filtering and 5 are already stored, fresh becomes 15.
                if (MessageDao.getInstance().queryByMid(m.getMid()) == null) {
                    fresh++;
                }
            }
            MessageDao.getInstance().createIfNotExists(messages);
            kept += fresh;
            // With 45 messages the pages hold 20, 20 and 5, and the third page ends the loop here.
            // With exactly 40, a third request is sent, returns empty, and the loop ends at the
            // empty-page check.
            if (page.size() < PAGE) {
                return kept;
            }
        }
    }

    private void done() {
        // The count from syncAll is not used here. Every registered MessageListener hears
        // roamingSyncDone on the main thread before the dialog closes.
        ListenerRegistry.getInstance().get(MessageListener.class).sync().forEach(MessageListener::roamingSyncDone);
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends the subscription, so neither done nor the error handler runs on a
        // destroyed fragment.
        if (sync != null) {
            sync.dispose();
        }
    }
}
