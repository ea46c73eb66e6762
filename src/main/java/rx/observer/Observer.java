/*
 * Receives a Subscription, each item through onNext, and completion or error signals.
 */
package rx.observer;

import org.reactivestreams.Subscription;

public interface Observer<T> {
    void onComplete();

    void onSubscribe(Subscription s);

    void onError(Throwable t);

    void onNext(T t);
}
