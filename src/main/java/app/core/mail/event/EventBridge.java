package app.core.mail.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The mail module's own Rx stream of MailEvents: post hands an event to everyone subscribed to
 * toObservable at that moment (no replay).
 */
public class EventBridge {

    private static final EventBridge INSTANCE = new EventBridge();

    private final Subject<Object> bus = PublishSubject.<Object>create().toSerialized();

    public static EventBridge getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
