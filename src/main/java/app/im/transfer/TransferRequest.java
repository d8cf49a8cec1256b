/*
 * Immutable bundle for one file transfer, made only through Builder: message and tag are fixed
 * when the builder is created, the listener is optional, and build() copies all three into final
 * fields.
 */
package app.im.transfer;

import com.branoro.transfer.TransferListener;
import com.branoro.transfer.TransferStateInfo;
import com.drarezo.im.api.model.IMMessage;

/** A file transfer to run: the message whose file moves, a tag, and who hears of it. */
public class TransferRequest {
    public final IMMessage message;
    public final Object tag;
    public final TransferListener<TransferRequest, TransferStateInfo> listener;

    private TransferRequest(Builder builder) {
        message = builder.message;
        tag = builder.tag;
        listener = builder.listener;
    }

    public static class Builder {
        private final IMMessage message;
        private final Object tag;
        private TransferListener<TransferRequest, TransferStateInfo> listener;

        public Builder(IMMessage message, Object tag) {
            this.message = message;
            this.tag = tag;
        }

        /**
         * Returns the same builder for chaining; without this call the built request's listener is
         * null.
         */
        public Builder listener(TransferListener<TransferRequest, TransferStateInfo> listener) {
            this.listener = listener;
            return this;
        }

        public TransferRequest build() {
            return new TransferRequest(this);
        }
    }
}
