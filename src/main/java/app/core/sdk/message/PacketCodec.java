package app.core.sdk.message;

import com.drarezo.im.api.type.FileCmdType;
import com.drarezo.im.network.SocketClient;
import com.google.protobuf.MessageLite;

import java.nio.ByteBuffer;

/**
 * Frames of the file socket: the 4-byte length of the rest, then the sq (4 bytes), the command
 * (2 bytes, FileCmdType) and the protobuf message.
 */
public final class PacketCodec {

    private PacketCodec() {
    }

    public static byte[] encode(int sq, FileCmdType cmd, MessageLite message) {
        byte[] body = message.toByteArray();
        ByteBuffer payload = ByteBuffer.allocate(6 + body.length);
        payload.putInt(sq).putShort((short) cmd.getCmd()).put(body);
        return SocketClient.frame(payload.array());
    }

    /** The sq of a received payload. */
    public static int sq(byte[] payload) {
        return ByteBuffer.wrap(payload).getInt(0);
    }

    /** The command of a received payload. */
    public static FileCmdType cmd(byte[] payload) {
        return FileCmdType.valueOf(ByteBuffer.wrap(payload).getShort(4));
    }

    /** The protobuf bytes of a received payload. */
    public static byte[] body(byte[] payload) {
        byte[] body = new byte[payload.length - 6];
        System.arraycopy(payload, 6, body, 0, body.length);
        return body;
    }
}
