/*
 * Holds one PublishSubject for the whole app, and send pushes an event to every current
 * subscriber. toSerialized lets senders on several threads call send at once, while subscribers
 * still get the events one at a time.
 */
package com.cyvaren.app.truetime;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: the app posts lifecycle events (foreground/background) and the time
 * TrueTime found; whoever subscribes to toObservable() receives the events sent after that.
 */
public class RxBus {

    private static final RxBus instance = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return instance;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
