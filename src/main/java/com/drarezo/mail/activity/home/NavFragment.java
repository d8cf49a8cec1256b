/*
 * Fills the drawer from the account in the arguments: it shows the account's real address, and
 * taps open the account detail screen (with that account as an extra) or the account management
 * screen.
 */
package com.drarezo.mail.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.base.BaseFragment;
import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.AccountDetailActivity;
import com.drarezo.mail.activity.AccountManageActivity;

/**
 * The mailbox's drawer: the account shown, its details and the account management screen.
 */
public class NavFragment extends BaseFragment {
    private static final String ARG_ACCOUNT = "account";

    public static NavFragment newInstance(Account account) {
        NavFragment fragment = new NavFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mail_nav, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The account comes only from the arguments set by newInstance. requireArguments throws
        // when a fragment has no arguments.
        Account account = (Account) requireArguments().getSerializable(ARG_ACCOUNT);
        ((TextView) view.findViewById(R.id.tv_nav_account)).setText(account.getRealEmail());
        // The lambda captures the account read above, so the detail screen gets the same account
        // whose address is shown.
        view.findViewById(R.id.tv_nav_account_detail).setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), AccountDetailActivity.class);
            intent.putExtra(AccountDetailActivity.EXTRA_ACCOUNT, account);
            startActivity(intent);
        });
        // The management screen is started with no extras and is not tied to this account.
        view.findViewById(R.id.tv_nav_account_manage).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), AccountManageActivity.class)));
    }
}
