/*
 * Holds one NewMessageListFragment at a time in a FrameLayout built in code, and passes edit mode
 * and row closing on to whichever list is current. The account and a serialized search come in
 * through the arguments. onViewCreated picks the first folder, and switchFolder replaces the
 * child. When the fragment is recreated, the list that the child fragment manager kept is taken
 * over instead of a new one being made.
 */
package com.drarezo.mail.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.base.BaseFragment;
import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.ActivityListener;
import com.drarezo.mail.fragment.NewMessageListFragment;
import com.drarezo.mail.search.LocalSearch;

import app.core.mail.search.SearchSerializer;
import app.core.mail.util.FragmentHelper;

/**
 * The content of the generic mailbox: the list of one folder (a NewMessageListFragment), first
 * the folder of the search it was opened with (else the inbox), then whichever folder is
 * switched to.
 */
public class MailListFragment extends BaseFragment {
    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_SEARCH = "search";

    private Account account;
    private NewMessageListFragment currentFragment;
    private ActivityListener activityListener;

    public static MailListFragment newInstance(Account account, byte[] search) {
        MailListFragment fragment = new MailListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ACCOUNT, account);
        args.putByteArray(ARG_SEARCH, search);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The id lets the child fragment manager place the list in this frame and find it again
        // later. Without it, the findFragmentById check in onViewCreated could never find a
        // restored list.
        frame.setId(R.id.mail_list_container);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        account = (Account) requireArguments().getSerializable(ARG_ACCOUNT);
        byte[] bytes = requireArguments().getByteArray(ARG_SEARCH);
        // A null array means no search was given, and the inbox is used below.
        LocalSearch search = bytes == null ? null : SearchSerializer.deserialize(bytes);
        // After recreation the child fragment manager already holds the previous list. Taking it
        // over keeps that list's state, and returning early stops a fresh inbox list from
        // replacing it.
        if (getChildFragmentManager().findFragmentById(R.id.mail_list_container) instanceof NewMessageListFragment) {
            currentFragment = (NewMessageListFragment) getChildFragmentManager().findFragmentById(R.id.mail_list_container);
            return;
        }
        // For example, a search over folders [Sent, Drafts] opens Sent. A search with no folder
        // names, or no search at all, opens the account's inbox.
        switchFolder(search != null && !search.getFolderNames().isEmpty() ? search.getFolderNames().get(0) : account.getInboxFolderName());
    }

    public ActivityListener getActivityListener() {
        // Made on the first call and then kept. Because of requireContext, it may only be called
        // while the fragment is attached.
        if (activityListener == null) {
            activityListener = new ActivityListener(requireContext());
        }
        return activityListener;
    }

    public NewMessageListFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Each call makes a fresh list for the folder, so nothing from the previous list's state
     * carries over.
     */
    public void switchFolder(String folderName) {
        currentFragment = NewMessageListFragment.newInstance(account, folderName);
        FragmentHelper.showFragment(getChildFragmentManager(), currentFragment, R.id.mail_list_container);
    }

    /**
     * False until some list has been shown.
     */
    public boolean isEditMode() {
        return currentFragment != null && currentFragment.getEditMode();
    }

    public void setEditMode(boolean editMode) {
        if (currentFragment != null) {
            currentFragment.setEditMode(editMode);
        }
    }

    /**
     * Closes a row whose actions were swiped open.
     */
    public void closeMailListItem() {
        if (currentFragment != null) {
            currentFragment.closeMailListItem();
        }
    }
}
