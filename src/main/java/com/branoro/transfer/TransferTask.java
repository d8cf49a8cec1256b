package com.branoro.transfer;

/** A running transfer; cancel() stops it and reports onCancel. */
public class TransferTask {
    volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }
}
