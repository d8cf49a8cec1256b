package com.melletix.k9.mail.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes every line end (LF, CR or CRLF) as CRLF, as mail content needs.
 */
public class EOLConvertingOutputStream extends FilterOutputStream {
    /** lastChar after a flush that ended a lone CR with LF: a LF that follows is that line end's. */
    private static final int LF_AT_FLUSH = -1;

    private int lastChar;

    public EOLConvertingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (oneByte == '\n' && lastChar == LF_AT_FLUSH) {
            lastChar = oneByte;
            return;
        }
        if (oneByte == '\n' && lastChar != '\r') {
            out.write('\r');
        } else if (oneByte != '\n' && lastChar == '\r') {
            out.write('\n');
        }
        out.write(oneByte);
        lastChar = oneByte;
    }

    @Override
    public void flush() throws IOException {
        if (lastChar == '\r') {
            out.write('\n');
            lastChar = LF_AT_FLUSH;
        }
        out.flush();
    }
}
