package rx.observer;

/**
 * Receives onSubscribe first, then items through onNext, ending with onComplete or onError.
 */
public interface Observer<T> {
    void onComplete();

    void onSubscribe(Subscription2 s);

    void onError(Throwable t);

    void onNext(T t);
}
