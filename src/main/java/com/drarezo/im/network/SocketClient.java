package com.drarezo.im.network;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * One TCP connection to the IM server (the chat socket or the file socket). Both carry frames of a
 * 4-byte big-endian length followed by that many bytes; the encoders (RequestEncoder,
 * PacketCodec) build whole frames, and a reader thread hands each received frame's payload to
 * the listener.
 */
public class SocketClient {

    /** The largest frame accepted (a file chunk of 50000 bytes plus its header fits easily). */
    public static final int MAX_FRAME = 4 * 1024 * 1024;

    public interface Listener {
        void onFrame(SocketClient client, byte[] payload);

        void onClosed(SocketClient client, IOException cause);
    }

    private final String name;
    private final Listener listener;
    private volatile Socket socket;
    private OutputStream out;
    private volatile boolean closed;

    public SocketClient(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    /** A frame holding payload. */
    public static byte[] frame(byte[] payload) {
        return ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array();
    }

    public void connect(String host, int port, int timeoutMs) throws IOException {
        Socket s = new Socket();
        s.setTcpNoDelay(true);
        s.connect(new InetSocketAddress(host, port), timeoutMs);
        socket = s;
        out = s.getOutputStream();
        Thread reader = new Thread(this::readLoop, name + "-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !closed;
    }

    /**
     * Writes a whole frame; false when the connection is gone.
     */
    public synchronized boolean sendRequest(byte[] frame) {
        if (!isConnected()) {
            return false;
        }
        try {
            out.write(frame);
            out.flush();
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    public void close() {
        closed = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void readLoop() {
        IOException cause = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!closed) {
                int length = in.readInt();
                if (length < 0 || length > MAX_FRAME) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                listener.onFrame(this, payload);
            }
        } catch (EOFException e) {
            // closed by the server
        } catch (IOException e) {
            if (!closed) {
                cause = e;
            }
        }
        close();
        listener.onClosed(this, cause);
    }
}
