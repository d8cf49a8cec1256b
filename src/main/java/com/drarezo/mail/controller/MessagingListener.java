package com.drarezo.mail.controller;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.mail.Account;
import com.drarezo.mail.mailstore.LocalFolder;

import java.util.List;

import mail.core.sdk.controller.MessagingController;

/**
 * Told by MessagingController how its folder listings and sends go (on the main thread). Added to
 * a lifecycle, it stops listening when that lifecycle ends.
 */
public class MessagingListener implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onLifecycleDestroyed() {
        MessagingController.removeListenerEverywhere(this);
    }

    public void listFolders(Account account, List<LocalFolder> folders) {
    }

    public void listFoldersFailed(Account account, String message) {
    }

    public void listFoldersFinished(Account account) {
    }

    public void sendPendingMessagesStarted(Account account) {
    }

    public void sendPendingMessagesSuccess(Account account) {
    }

    public void sendPendingMessagesCompleted(Account account) {
    }

    public void sendPendingMessagesFailed(Account account, Throwable reason) {
    }
}
