package com.branoro.luckymoney;

/**
 * What the red-packet screens need from the host app (its Application implements it).
 */
public interface RedPacketContext {
    /**
     * The signed-in user's uid, the jid of the red-packet requests.
     */
    String getLastUid();
}
