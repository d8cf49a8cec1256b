package app.core.im.message;

/**
 * Whether the signed-in user is also online on a PC, as the server's status pushes tell.
 */
public final class PcStatus {

    public static final PcStatus instance = new PcStatus();

    private volatile boolean online;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
