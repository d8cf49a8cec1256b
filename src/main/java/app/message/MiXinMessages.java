package app.message;

import com.drarezo.im.api.manager.MmkvManager;
import com.drarezo.im.api.model.IMMessage;

import app.core.im.message.ReadCountdown;

/**
 * The reading countdowns of burn-after-reading (MiXin) messages, kept in the MiXin store.
 */
public final class MiXinMessages extends ReadCountdown {

    public static final MiXinMessages HELPER = new MiXinMessages();

    private MiXinMessages() {
        super(() -> MmkvManager.Companion.get().mmkv4MiXin());
    }

    public int getRemainingSeconds(IMMessage message) {
        return remainingSeconds(message.getMid());
    }
}
