package com.drarezo.im.biz.model;

import com.drarezo.im.api.model.Element;

/**
 * The body of an online-document message: the document's id and name, its size, and the page
 * that edits it.
 */
public class ElementOnlineDoc extends Element {
    public String editUrl;
    public String onlineFileId;
    public String fName;
    public long fSize;
}
