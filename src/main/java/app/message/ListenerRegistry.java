/*
 * Holds every registered ImListener in one list and selects by type at call time: get() filters
 * the listeners implementing the class, and the returned Calls either invoke each one directly or
 * post one Runnable per listener to the main looper.
 */
package app.message;

import android.os.Handler;
import android.os.Looper;

import com.drarezo.im.api.listener.ImListener;
import com.drarezo.log.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners registered with MIMClient. {@code get(type)} picks those of one contract;
 * {@code sync()} calls them on the calling thread, {@code async()} posts the calls to the main
 * thread.
 */
public final class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    /**
     * Copy-on-write, so get() can iterate while another thread registers or unregisters.
     */
    private final List<ImListener> listeners = new CopyOnWriteArrayList<>();
    private Handler mainHandler;

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Null and already-registered listeners are ignored, so registering twice does not double the
     * calls.
     */
    public void register(ImListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ImListener listener) {
        listeners.remove(listener);
    }

    /**
     * The selection is fixed here: listeners added after get() returns are not called through that
     * chain.
     */
    public <T> Listeners<T> get(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (ImListener l : listeners) {
            if (type.isInstance(l)) {
                found.add(type.cast(l));
            }
        }
        return new Listeners<>(found);
    }

    /**
     * Created lazily under the lock, so concurrent first calls share one Handler.
     */
    private synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * One call on a listener; what it throws is logged, so one listener cannot stop the others.
     */
    public interface Action<T> {
        void accept(T listener) throws Exception;
    }

    private static <T> void call(Action<T> action, T listener) {
        try {
            action.accept(listener);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public final class Listeners<T> {
        private final List<T> found;

        Listeners(List<T> found) {
            this.found = found;
        }

        public Calls<T> sync() {
            return new Calls<>(found, false);
        }

        public Calls<T> async() {
            return new Calls<>(found, true);
        }
    }

    public final class Calls<T> {
        private final List<T> found;
        private final boolean async;

        Calls(List<T> found, boolean async) {
            this.found = found;
            this.async = async;
        }

        public void forEach(Action<T> action) {
            for (T listener : found) {
                // Async posts one Runnable per listener; each captures the action, so the calls
                // run after forEach has returned, in post order.
                if (async) {
                    main().post(() -> call(action, listener));
                } else {
                    call(action, listener);
                }
            }
        }
    }
}
