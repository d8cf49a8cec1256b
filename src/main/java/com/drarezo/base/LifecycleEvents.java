/*
 * Feeds the owner's lifecycle events into a BehaviorSubject and lets RxLifecycle end streams at a
 * chosen event. The constructor registers the instance as an observer. Each event then passes
 * through onStateChanged into the subject. The subject replays its latest event, so a stream bound
 * later still learns the current stage. CLOSING maps that stage to the event that ends the stream.
 * The observer removes itself at ON_DESTROY.
 */
package com.drarezo.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.OutsideLifecycleException;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

/**
 * RxLifecycle over an androidx LifecycleOwner (the served rxlifecycle-android-lifecycle binds the
 * older android.arch types): the owner's events feed a subject, and bindToLifecycle ends a stream
 * at the event that closes the one it was bound in (create/destroy, start/stop, resume/pause).
 */
final class LifecycleEvents implements LifecycleProvider<Lifecycle.Event>, LifecycleEventObserver {
    /**
     * For example, a stream bound after ON_RESUME ends at ON_PAUSE, and one bound while paused
     * ends at ON_STOP. ON_DESTROY and ON_ANY fall to the default branch, so a bind made after
     * destruction ends with OutsideLifecycleException.
     */
    private static final Function<Lifecycle.Event, Lifecycle.Event> CLOSING = event -> {
        switch (event) {
            case ON_CREATE:
                return Lifecycle.Event.ON_DESTROY;
            case ON_START:
                return Lifecycle.Event.ON_STOP;
            case ON_RESUME:
                return Lifecycle.Event.ON_PAUSE;
            case ON_PAUSE:
                return Lifecycle.Event.ON_STOP;
            case ON_STOP:
                return Lifecycle.Event.ON_DESTROY;
            default:
                throw new OutsideLifecycleException("Cannot bind to lifecycle when outside of it: " + event);
        }
    };

    private final BehaviorSubject<Lifecycle.Event> events = BehaviorSubject.create();

    LifecycleEvents(LifecycleOwner owner) {
        // Registration happens at construction, so the owner must exist; a registry adding an
        // observer late replays the events up to its current state.
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        events.onNext(event);
        if (event == Lifecycle.Event.ON_DESTROY) {
            // After destruction no more events come, so the registration is dropped rather than
            // kept for the owner's lifetime.
            source.getLifecycle().removeObserver(this);
        }
    }

    @NonNull
    @Override
    public Observable<Lifecycle.Event> lifecycle() {
        // hide() keeps callers from casting back to the subject and pushing events of their own.
        return events.hide();
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull Lifecycle.Event event) {
        // Unlike bindToLifecycle, this ends the stream at the given event whatever stage it was
        // bound in.
        return RxLifecycle.bindUntilEvent(events, event);
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(events, CLOSING);
    }
}
