package com.branoro.luckymoney.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the shares grabbed from a red packet, with the number of all of them.
 */
public class RedEnvelopeDtlsList {
    private int total;
    private List<LMRecord> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<LMRecord> getList() {
        return list;
    }
}
