package com.drarezo.imfile.api;

import app.im.transfer.TransferRequest;

/**
 * The end of an IM file download (posted on com.drarezo.util.RxBus): its request, whose tag is the
 * message, and how it ended.
 */
public class IMFileEvent {
    public enum STATE {
        DONE,
        ERROR
    }

    private final TransferRequest request;
    private final STATE state;

    public IMFileEvent(TransferRequest request, STATE state) {
        this.request = request;
        this.state = state;
    }

    public TransferRequest getRequest() {
        return request;
    }

    public STATE getState() {
        return state;
    }
}
