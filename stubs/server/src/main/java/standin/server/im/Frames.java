/*
 * Part of the stand-in for the IM server (see ImPart): the framing both IM sockets use, as the
 * client defines it (com.drarezo.im.network.SocketClient): a 4-byte big-endian length, then that
 * many bytes.
 */
package standin.server.im;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

final class Frames {
    static final int MAX_FRAME = 4 * 1024 * 1024;

    private Frames() {
    }

    /** The next frame's payload; IOException at the end of the stream. */
    static byte[] read(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > MAX_FRAME) {
            throw new IOException("bad frame length " + length);
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        return payload;
    }

    /** Writes one frame; false when the connection is gone. */
    static boolean write(Socket socket, byte[] payload) {
        synchronized (socket) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array());
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
