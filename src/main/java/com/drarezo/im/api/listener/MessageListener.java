package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

import java.util.List;

/**
 * Message events of the IM core. Every method has an empty default, so a listener overrides only
 * the events it needs.
 */
public interface MessageListener extends ImListener {

    /** Messages received (online or offline) and kept. */
    default void received(List<IMMessage> msg) {
    }

    /** Messages of a kind the client does not handle. */
    default void unhandled(List<IMMessage> m) {
    }

    /** The offline messages of this login are all delivered. */
    default void syncOffMsgDone() {
    }

    /** The history (roaming) sync finished. */
    default void roamingSyncDone() {
    }

    default void readStatusChange(IMMessage message) {
    }

    default void avNotice(IMMessage m) {
    }

    default void hasRead(String... mid) {
    }

    default void clear(String sid) {
    }

    default void delete(IMMessage m) {
    }

    default void mineRead(String[] mids, String[] sIds) {
    }

    default void notify(IMMessage message) {
    }

    default void recall(List<IMMessage> msgs) {
    }

    default void onReceiveTodoMsgNotice(IMMessage notice, List<IMMessage> innerMsg) {
    }
}
