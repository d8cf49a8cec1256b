/*
 * Lists the sender and recipients of a mail message in one scrolling list. The first start
 * overload puts four Address arrays (from, to, cc, bcc) into the launch intent as serializable
 * extras. onCreate reads those arrays back and builds one AddressListAdapter per section. It then
 * chains the sections into a single MergeAdapter in the order from, to, cc, bcc.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melletix.k9.mail.Address;
import com.drarezo.mail.R;
import com.drarezo.mail.R2;
import com.drarezo.mail.adapter.AddressListAdapter;
import com.drarezo.widget.adapter.MergeAdapter;

public class AddressListActivity extends BaseMailActivity {
    /**
     * This key and EXTRA_ADDRESS are written only by the second start overload; when EXTRA_ADDRESS
     * is present, onCreate shows those addresses under this title instead of the four sections.
     */
    public final static String EXTRA_TITLE = "extra_title";
    public final static String EXTRA_ADDRESS = "extra_address";
    public final static String EXTRA_FROM_ADDRESS = "extra_from_address";
    public final static String EXTRA_TO_ADDRESS = "extra_to_address";
    public final static String EXTRA_CC_ADDRESS = "extra_cc_address";
    public final static String EXTRA_BCC_ADDRESS = "extra_bcc_address";

    @BindView(R2.id.recycler_view)
    public RecyclerView recyclerView;

    /**
     * Each array is stored whole as a serializable extra, and a null array is stored as null.
     */
    public static void start(Context context, Address[] fromAddress, Address[] to, Address[] cc, Address[] bcc) {
        Intent intent = new Intent(context, AddressListActivity.class);
        intent.putExtra(EXTRA_FROM_ADDRESS, fromAddress);
        intent.putExtra(EXTRA_TO_ADDRESS, to);
        intent.putExtra(EXTRA_CC_ADDRESS, cc);
        intent.putExtra(EXTRA_BCC_ADDRESS, bcc);

        context.startActivity(intent);
    }

    /**
     * The varargs parameter arrives as an array, so calling with no addresses stores an empty
     * array.
     */
    public static void start(Context context, String title, Address... address) {
        Intent intent = new Intent(context, AddressListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ADDRESS, address);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        setToolbarTitle(R.string.mail_receiver_sender_detail);
        ButterKnife.bind(this);

        Address[] address = (Address[]) getIntent().getSerializableExtra(EXTRA_ADDRESS);
        if (address != null) {
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new MergeAdapter(new AddressListAdapter(title, address, false)));
            return;
        }

        // Each extra comes back as a serializable and is cast to Address[]; a missing or null
        // extra yields null.
        Address[] fromAddress = (Address[]) getIntent().getSerializableExtra(EXTRA_FROM_ADDRESS);
        Address[] toAddress = (Address[]) getIntent().getSerializableExtra(EXTRA_TO_ADDRESS);
        Address[] ccAddress = (Address[]) getIntent().getSerializableExtra(EXTRA_CC_ADDRESS);
        Address[] bccAddress = (Address[]) getIntent().getSerializableExtra(EXTRA_BCC_ADDRESS);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The sender and "to" adapters are always created, even if their arrays are null or empty.
        // The last argument is false only for the sender section.
        AddressListAdapter fromAddressAdapter = new AddressListAdapter(getString(R.string.font_size_message_view_sender), fromAddress, false);
        AddressListAdapter toAddressAdapter = new AddressListAdapter(getString(R.string.font_size_message_view_to), toAddress, true);
        AddressListAdapter ccAddressAdapter = null;

        // The cc section gets an adapter only when it has at least one address. Otherwise null is
        // passed in its slot below.
        if (ccAddress != null && ccAddress.length > 0) {
            ccAddressAdapter = new AddressListAdapter(getString(R.string.font_size_message_view_cc), ccAddress, true);
        }

        AddressListAdapter bccAddressAdapter = null;

        if (bccAddress != null && bccAddress.length > 0) {
            bccAddressAdapter = new AddressListAdapter(getString(R.string.font_size_message_view_bcc), bccAddress, true);
        }

        // The argument order fixes the on-screen section order: sender, to, cc, bcc.
        MergeAdapter mergeAdapter = new MergeAdapter(fromAddressAdapter, toAddressAdapter, ccAddressAdapter, bccAddressAdapter);
        recyclerView.setAdapter(mergeAdapter);
    }
}
