package com.melletix.k9.mail.store.exchange.model;

import java.io.File;
import java.io.Serializable;

/**
 * One attachment of a mail item on the Exchange gateway: known by its link, or sent with its
 * content (Base64). file is a local copy whose content is read when the request is built.
 */
public class ExAttachment implements Serializable {
    public String link;
    public String name;
    public String content;
    public transient File file;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
