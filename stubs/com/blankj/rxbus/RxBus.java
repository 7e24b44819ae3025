// Stand-in for Blankj's RxBus (served by no registry here), on RxJava: it hands each posted
// event, on the main thread, to every callback subscribed for the event's type.
package com.blankj.rxbus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {
    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }

    private static final RxBus DEFAULT = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final Map<Object, CompositeDisposable> subscriptions = new ConcurrentHashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    /** The event type is the type argument of the callback's class. */
    @SuppressWarnings("unchecked")
    public <T> void subscribe(Object subscriber, Callback<T> callback) {
        Class<T> type = (Class<T>) ((ParameterizedType) callback.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        subscriptions.computeIfAbsent(subscriber, key -> new CompositeDisposable())
                .add(bus.ofType(type).observeOn(AndroidSchedulers.mainThread()).subscribe(callback::onEvent));
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public void unregister(Object subscriber) {
        CompositeDisposable disposables = subscriptions.remove(subscriber);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
