/*
 * Shows the signed-in user's net-disk files and space, and hosts a transfers list that takes the
 * file list's place on demand. reload fetches files and capacity together and redraws both only
 * when both answers succeed. It runs on view creation, when the transfers are hidden again, on a
 * sticky access event once the views exist, and when the child TransmissionFragment gets a refresh
 * event. Picked files are turned into local files on an io thread and handed to
 * TransmissionHelper.upload.
 */
package com.drarezo.lenovo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;
import com.branoro.fragment.McBaseFragment;
import com.drarezo.lenovo.http.LenovoClient;
import com.drarezo.lenovo.model.CapacityInfo;
import com.drarezo.lenovo.model.FileInfo;
import com.drarezo.lenovo.model.PluginUploadArgsInfo;
import com.drarezo.lenovo.utils.LenovoHelper;
import com.drarezo.lenovo.utils.TransmissionHelper;
import com.drarezo.log.MLog;
import com.drarezo.main.event.UserAppAccessEvent;
import com.drarezo.util.FileUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The net-disk tab: the user's own net-disk files with the used and total space; a tap downloads a
 * file (TransmissionHelper.download), the upload button sends a picked local file into the user's
 * space (TransmissionHelper.upload), and the transfers button shows the transfers
 * (TransmissionFragment, a child that reloads the files when a transfer ends) in place of the
 * files.
 */
public class LenovoFragment extends McBaseFragment {
    /**
     * Request code checked in onActivityResult to pick out the file picker's answer.
     */
    private static final int REQUEST_UPLOAD = 0x4c01;

    /**
     * Backs the adapter. reload clears and refills it on the main thread, and only then calls
     * notifyDataSetChanged.
     */
    private final List<FileInfo> files = new ArrayList<>();
    private TextView capacity;
    private RecyclerView list;
    private View transfers;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_lenovo_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        capacity = view.findViewById(R.id.lenovo_capacity);
        transfers = view.findViewById(R.id.lenovo_transfers);
        list = view.findViewById(R.id.lenovo_files);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new FileAdapter());
        view.findViewById(R.id.lenovo_upload).setOnClickListener(v -> {
            // OPENABLE limits the picker to content that can be opened as a stream, of any MIME
            // type. Its Uri arrives in onActivityResult.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            startActivityForResult(pick, REQUEST_UPLOAD);
        });
        // the transfers, hidden until asked for, tell when one ended
        if (getChildFragmentManager().findFragmentById(R.id.lenovo_transfers) == null) {
            // Checking first keeps the child that the fragment manager restores after recreation,
            // instead of replacing it with a new one.
            getChildFragmentManager().beginTransaction().replace(R.id.lenovo_transfers, new TransmissionFragment()).commit();
        }
        Button toggle = view.findViewById(R.id.lenovo_show_transfers);
        toggle.setOnClickListener(v -> {
            // The transfers view's visibility is the only toggle state, so the first tap shows it
            // when the layout starts it hidden.
            boolean show = transfers.getVisibility() != View.VISIBLE;
            transfers.setVisibility(show ? View.VISIBLE : View.GONE);
            list.setVisibility(show ? View.GONE : View.VISIBLE);
            toggle.setText(show ? R.string.p_lenovo_files : R.string.p_lenovo_transfers);
            // Switching back to the files reloads them, because uploads that ended while the
            // transfers were showing can change both the list and the used space.
            if (!show) {
                reload();
            }
        });
        reload();
    }

    /** Loads the user's files and space again. */
    public void reload() {
        LenovoClient client = LenovoClient.getClient();
        // zip waits for both calls and pairs their results, so the text and the list change
        // together. An error in either call goes to the error handler.
        Observable.zip(client.files(), client.capacity(), Pair::create)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(results -> {
                    // A failure code in either answer keeps the old list and only replaces the
                    // space text.
                    if (!results.first.isSuccess() || !results.second.isSuccess()) {
                        capacity.setText(R.string.p_lenovo_load_failed);
                        return;
                    }
                    CapacityInfo space = results.second.getData();
                    capacity.setText(getString(R.string.p_lenovo_capacity,
                            FileUtils.byte2FitMemorySize(space.getUsed()), FileUtils.byte2FitMemorySize(space.getTotal())));
                    files.clear();
                    files.addAll(results.first.getData());
                    list.getAdapter().notifyDataSetChanged();
                }, e -> {
                    MLog.e(e);
                    capacity.setText(R.string.p_lenovo_load_failed);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UserAppAccessEvent event) {
        // A sticky event can be delivered before onViewCreated has set the views. A null capacity
        // marks that case, and onViewCreated loads the data itself.
        if (capacity != null) {
            reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_UPLOAD || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The application context is captured because the copy runs on an io thread and can end
        // after this fragment is detached, when requireContext would throw.
        Context context = requireContext().getApplicationContext();
        Uri uri = data.getData();
        // There is no lifecycle binding here, so the upload starts from the io thread even if the
        // screen is gone. A failed copy is only logged.
        Observable.fromCallable(() -> FileUtils.localFile(context, uri, "lenovo_upload"))
                .subscribeOn(Schedulers.io())
                .subscribe(file -> TransmissionHelper.INSTANCE.upload(new PluginUploadArgsInfo(), file), MLog::e);
    }

    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FileInfo file = files.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(TransmissionHelper.INSTANCE.getFileNameFromPath(file.getPath()));
            // Sizes that parse as numbers are formatted as byte amounts. Null or non-numeric text
            // is shown as received.
            String size = file.getSize();
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(size != null && LenovoHelper.isNumber(size)
                    ? FileUtils.byte2FitMemorySize(Long.parseLong(size)) : size);
            // The position is read from the holder at click time, so a row moved by a later
            // refresh still downloads the file it shows.
            holder.itemView.setOnClickListener(v -> TransmissionHelper.INSTANCE.download(files.get(holder.getAdapterPosition())));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
