package com.drarezo.im.biz.model;

import com.drarezo.im.api.model.Element;

/**
 * A card message's body: its title, text and the page a tap on it opens (the body's "buttons",
 * the card's actions, are read by the chat's rows).
 */
public class ElementMsgCard extends Element {
    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
