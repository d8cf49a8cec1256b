/*
 * Lays out one titled group of addresses as a list where position 0 is the title and position n is
 * addresses[n - 1]. The view type, the binding and the item count all depend on this one-row
 * offset.
 */
package com.drarezo.mail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.mail.R;
import com.melletix.k9.mail.Address;

/**
 * One section of the address list: a title row, then a row per address (its name, or the address
 * when it has none, over the address). withTitleGap sets the section apart from the one above.
 */
public class AddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ADDRESS = 1;

    private final String title;
    private final Address[] addresses;
    private final boolean withTitleGap;

    public AddressListAdapter(String title, Address[] addresses, boolean withTitleGap) {
        this.title = title;
        // A null array becomes an empty one, so the section still shows its title row and the
        // count is 1.
        this.addresses = addresses == null ? new Address[0] : addresses;
        this.withTitleGap = withTitleGap;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TITLE : TYPE_ADDRESS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type picks the layout, so a title holder is never bound as an address row, or
        // the other way round.
        View view = inflater.inflate(viewType == TYPE_TITLE ? R.layout.item_mail_address_title : R.layout.item_mail_address, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            ((TextView) view.findViewById(R.id.mail_address_title)).setText(title);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The gap is 8 dp turned into pixels; at density 2.0, for example, it is 16 px. The
            // margin is set in both cases, so it never depends on what the view held before.
            lp.topMargin = withTitleGap ? Math.round(8 * view.getResources().getDisplayMetrics().density) : 0;
            view.setLayoutParams(lp);
            return;
        }
        // Position 1 is the first address, hence the minus one.
        Address address = addresses[position - 1];
        // A missing or empty personal name falls back to the address itself for the top line.
        String name = address.getPersonal();
        ((TextView) view.findViewById(R.id.mail_address_name)).setText(name == null || name.isEmpty() ? address.getAddress() : name);
        ((TextView) view.findViewById(R.id.mail_address_mail)).setText(address.getAddress());
    }

    @Override
    public int getItemCount() {
        // One extra row for the title.
        return addresses.length + 1;
    }
}
