/*
 * Holds a message body as the byte array passed in, without copying it; getData returns that same
 * array and writeTo writes all of its bytes unchanged.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A body held in memory.
 */
public class TextBody implements Body {
    private final byte[] data;

    public TextBody(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(data);
    }
}
