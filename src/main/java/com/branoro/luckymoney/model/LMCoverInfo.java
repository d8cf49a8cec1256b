package com.branoro.luckymoney.model;

import java.io.Serializable;

/**
 * A red-packet cover: its id, name and picture.
 */
public class LMCoverInfo implements Serializable {
    private String id;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
