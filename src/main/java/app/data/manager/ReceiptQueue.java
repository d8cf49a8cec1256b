package app.data.manager;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.core.im.message.RequestEncoder;
import app.message.ImConnect;
import app.sync.SyncBatch;

/**
 * Acknowledgements waiting to be sent. receipt() sends them in order while the chat socket is
 * connected; what cannot be sent stays queued until the next login.
 */
public final class ReceiptQueue {

    private static final ReceiptQueue INSTANCE = new ReceiptQueue();

    private final ConcurrentLinkedQueue<SyncBatch> queue = new ConcurrentLinkedQueue<>();

    public static ReceiptQueue getInstance() {
        return INSTANCE;
    }

    public void add(SyncBatch batch) {
        queue.add(batch);
    }

    public synchronized void receipt() {
        SyncBatch batch;
        while ((batch = queue.peek()) != null) {
            if (!ImConnect.getInstance().send(RequestEncoder.encode(batch))) {
                return;
            }
            queue.poll();
        }
    }
}
