/*
 * Copies the chooser's picks once and shows up to maxShown of them. Binding picks a group avatar
 * for a TeamInfo key and a contact avatar otherwise. It names the row, replacing the name for the
 * signed-in user when file transfer is on, and hooks the tap to the nested listener.
 * showFileTransfer changes only the naming and rebinds all rows.
 */
package com.drarezo.contacts.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.muc.api.MucSdk;
import com.branoro.connect.R;
import com.branoro.connect.databinding.PContactsRecylceItemSelectedContactBinding;
import com.branoro.glide.GlideUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The picks of a chooser as a row of avatars and names, at most maxShown of them. With file
 * transfer shown, the signed-in user's own pick is named as the file transfer (to one's other
 * devices).
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.ViewHolder> {
    /**
     * A private copy: changes to the caller's collection after construction are not seen here.
     */
    private final List<SelectedItem> items;
    private final int maxShown;
    private boolean fileTransfer;
    /**
     * Inside this class the simple name resolves to the nested OnItemClickListener, not the
     * package's generic one.
     */
    private OnItemClickListener onItemClickListener;

    public SelectedAdapter(Collection<SelectedItem> items, int maxShown) {
        this.items = new ArrayList<>(items);
        this.maxShown = maxShown;
    }

    /**
     * Rebinding every row is needed because the own-pick name is decided in onBindViewHolder.
     */
    public void showFileTransfer(boolean show) {
        fileTransfer = show;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(PContactsRecylceItemSelectedContactBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SelectedItem item = items.get(position);
        // A TeamInfo key gets the group head. Any other key is turned into a string and used as a
        // contact id with the item's appkey.
        if (item.avatarKey() instanceof TeamInfo) {
            GlideUtil.loadGroupHead(holder.binding.avatar, (TeamInfo) item.avatarKey());
        } else {
            GlideUtil.createContactHead(holder.binding.avatar, String.valueOf(item.avatarKey()), item.appkey());
        }
        // All three must hold: file transfer shown, the pick is a user, and its key equals the
        // signed-in uid. A group or another user keeps their own name.
        boolean own = fileTransfer && item.isUser() && TextUtils.equals(item.uniqueKey(), MucSdk.uid());
        holder.binding.name.setText(own ? holder.itemView.getContext().getString(R.string.p_contacts_file_transfer) : item.name());
        // Rows here are never removable, so the button is hidden on every bind.
        holder.binding.removeButton.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only the first maxShown picks are shown. For example, with 10 picks and maxShown 5,
        // positions 0 to 4 are bound and the rest are not.
        return Math.min(items.size(), maxShown);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final PContactsRecylceItemSelectedContactBinding binding;

        ViewHolder(PContactsRecylceItemSelectedContactBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(@Nullable ViewHolder holder, @Nullable SelectedItem item);
    }
}
