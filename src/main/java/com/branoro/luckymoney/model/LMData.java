package com.branoro.luckymoney.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the received or sent red packets, with the number of all of them.
 */
public class LMData {
    private int total;
    private List<LMRecord> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<LMRecord> getList() {
        return list;
    }
}
