package app.core.sdk.internal.manager;

import com.drarezo.im.api.manager.SqManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one sequence generator of the IM client: chat and file requests all draw their sq here
 * (MIMClient.getManager(SqManager.class) returns it too).
 */
public final class SqGenerator implements SqManager {

    private static final SqGenerator INSTANCE = new SqGenerator();

    private final AtomicInteger next = new AtomicInteger(1);

    public static SqGenerator getInstance() {
        return INSTANCE;
    }

    @Override
    public int generateSq() {
        return next.getAndUpdate(v -> v == Integer.MAX_VALUE ? 1 : v + 1);
    }
}
