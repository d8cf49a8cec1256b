package com.drarezo.lenovo.utils;

import com.drarezo.lenovo.model.TransmissionWrap;

/** EventBus event: this net-disk transfer record made progress. */
public class TransProgressEvent {

    private final TransmissionWrap wrap;

    public TransProgressEvent(TransmissionWrap wrap) {
        this.wrap = wrap;
    }

    public TransmissionWrap getWrap() {
        return wrap;
    }
}
