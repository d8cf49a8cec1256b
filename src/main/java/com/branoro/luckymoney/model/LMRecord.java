package com.branoro.luckymoney.model;

/**
 * One line of a red-packet list: a share someone grabbed (detail, received) or a red packet sent.
 * Amounts are in yuan with two decimals ("8.88").
 */
public class LMRecord {
    private String rid;
    private String jid;
    private String name;
    private String amount;
    private String greeting;
    private int type;
    private int quantity;
    private int grabbed;
    private long time;
    private boolean best;

    public String getRid() {
        return rid;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getGreeting() {
        return greeting;
    }

    public int getType() {
        return type;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getGrabbed() {
        return grabbed;
    }

    public long getTime() {
        return time;
    }

    public boolean isBest() {
        return best;
    }
}
