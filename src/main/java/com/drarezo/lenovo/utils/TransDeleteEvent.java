package com.drarezo.lenovo.utils;

import com.drarezo.lenovo.model.TransmissionWrap;

/** EventBus event: this net-disk transfer record was deleted. */
public class TransDeleteEvent {

    private final TransmissionWrap wrap;

    public TransDeleteEvent(TransmissionWrap wrap) {
        this.wrap = wrap;
    }

    public TransmissionWrap getWrap() {
        return wrap;
    }
}
