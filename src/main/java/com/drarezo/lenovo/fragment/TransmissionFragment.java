/*
 * Lists the signed-in user's net-disk transfers from the local database, newest first, and lets
 * the user open, send or delete them. reload reads and filters every row off the main thread, then
 * swaps the result into the adapter's list. It runs on view creation and on each refresh, progress
 * or delete event. A refresh also makes a parent LenovoFragment reload its files. Both buttons
 * give TransmissionHelper a copy of the current list.
 */
package com.drarezo.lenovo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;
import com.branoro.fragment.McBaseFragment;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.lenovo.database.TransmissionDao;
import com.drarezo.lenovo.model.PluginTransArgsInfo;
import com.drarezo.lenovo.model.TransmissionInfo;
import com.drarezo.lenovo.model.TransmissionWrap;
import com.drarezo.lenovo.utils.TransDeleteEvent;
import com.drarezo.lenovo.utils.TransProgressEvent;
import com.drarezo.lenovo.utils.TransRefreshEvent;
import com.drarezo.lenovo.utils.TransmissionHelper;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.FileUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's net-disk transfers, newest first, with their progress or end: a tap on a finished one
 * opens its file (TransmissionHelper.clickDoneItem), a long tap sends a finished one to chats
 * (ChooseActivity, actionType 23, picking several: its handler confirms a choice of them) or
 * deletes it; the buttons restart the failed downloads and
 * clear the finished transfers.
 */
public class TransmissionFragment extends McBaseFragment {
    /**
     * Read by the adapter and the buttons. reload only replaces it as a whole, on the main thread.
     */
    private final List<TransmissionWrap> transfers = new ArrayList<>();
    private RecyclerView list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_lenovo_transmission_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.lenovo_transmission_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new TransferAdapter());
        // Each button passes a copy, so a later reload that clears this list does not change what
        // the helper was given.
        view.findViewById(R.id.lenovo_resume_all).setOnClickListener(v -> TransmissionHelper.INSTANCE.resumeAll(new ArrayList<>(transfers)));
        view.findViewById(R.id.lenovo_clear_done).setOnClickListener(v -> TransmissionHelper.INSTANCE.clearDone(new ArrayList<>(transfers)));
        reload();
    }

    private void reload() {
        // The uid is read once, before the query. With no signed-in uid every row is dropped and
        // the list comes out empty.
        String uid = MucSdk.uid();
        Observable.fromCallable(() -> {
                    List<TransmissionWrap> wraps = new ArrayList<>();
                    for (TransmissionInfo info : TransmissionDao.dao().queryForAll()) {
                        // Rows without a file, or whose file belongs to another uid, are left out,
                        // so transfers of another account stay hidden.
                        if (info.getFile() != null && uid != null && uid.equals(info.getFile().getUid())) {
                            wraps.add(TransmissionWrap.of(info));
                        }
                    }
                    // Largest createTime comes first, so times 100, 300 and 200 show as 300, 200,
                    // 100. createTime is reset each time TransmissionDao saves a transfer, so a
                    // restarted transfer moves back to the top.
                    wraps.sort(Comparator.comparingLong((TransmissionWrap w) -> w.getInfo().getCreateTime()).reversed());
                    return wraps;
                })
                // one thread, so the lists come back in the order they were asked for and the last one shows
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(wraps -> {
                    transfers.clear();
                    transfers.addAll(wraps);
                    list.getAdapter().notifyDataSetChanged();
                }, MLog::e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransRefreshEvent event) {
        // list is null until onViewCreated. An earlier event skips the reload, which onViewCreated
        // does anyway.
        if (list != null) {
            reload();
        }
        // The parent's files and space are reloaded even while this list is hidden, so the file
        // tab reflects the transfer as soon as it is shown.
        if (getParentFragment() instanceof LenovoFragment) {
            ((LenovoFragment) getParentFragment()).reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransProgressEvent event) {
        if (list != null) {
            // Every progress event rereads all rows. Because the reads share one queue, bursts run
            // one after another and the last result is drawn.
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransDeleteEvent event) {
        if (list != null) {
            reload();
        }
    }

    private void showOptions(TransmissionWrap wrap) {
        // Only finished transfers offer sending, so item 0 means send only when the transfer is
        // done. Otherwise the single item 0 is delete.
        boolean done = wrap.getViewType() == TransmissionWrap.VIEW_FINISHED;
        String[] options = done
                ? new String[]{getString(R.string.p_lenovo_send_to_chat), getString(R.string.p_lenovo_delete)}
                : new String[]{getString(R.string.p_lenovo_delete)};
        new AlertDialog.Builder(requireContext()).setItems(options, (dialog, which) -> {
            if (done && which == 0) {
                // The finished transfer's local file goes to the chat picker by name and path, in
                // a PluginTransArgsInfo extra keyed by that class's simple name.
                File file = TransmissionHelper.INSTANCE.getFilePath(wrap);
                startActivity(ChooseActivity.intent(requireContext()).actionType(23).forceMulti(true).get()
                        .putExtra(PluginTransArgsInfo.class.getSimpleName(), new PluginTransArgsInfo(file.getName(), file.getPath())));
            } else {
                // TransmissionHelper.clear does the delete. This list changes only through a later
                // reload, such as on a delete event.
                TransmissionHelper.INSTANCE.clear(wrap);
            }
        }).show();
    }

    private class TransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TransmissionWrap wrap = transfers.get(position);
            TransmissionInfo info = wrap.getInfo();
            ((TextView) holder.itemView.findViewById(android.R.id.text1))
                    .setText(TransmissionHelper.INSTANCE.getFileNameFromPath(info.getFile() != null ? info.getFile().getPath() : info.getPath()));
            String state;
            // Finished rows show their direction, failed rows a failure text, and any other state
            // the bytes so far out of the total. The status is null-checked before it is compared
            // with STATUS_ERROR.
            if (wrap.getViewType() == TransmissionWrap.VIEW_FINISHED) {
                state = getString(info.getTransType() == TransmissionInfo.UPLOAD ? R.string.p_lenovo_uploaded : R.string.p_lenovo_downloaded);
            } else if (info.getStatus() != null && info.getStatus() == TransmissionInfo.STATUS_ERROR) {
                state = getString(R.string.p_lenovo_failed);
            } else {
                state = FileUtils.byte2FitMemorySize(info.getCurrent()) + " / " + FileUtils.byte2FitMemorySize(info.getTotal());
            }
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(state);
            // Taps on unfinished rows are ignored.
            holder.itemView.setOnClickListener(v -> {
                if (wrap.getViewType() == TransmissionWrap.VIEW_FINISHED) {
                    TransmissionHelper.INSTANCE.clickDoneItem(wrap);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                showOptions(wrap);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return transfers.size();
        }
    }
}
