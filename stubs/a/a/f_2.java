// Stand-in for RxJava's Observable (shrunk name f_2), handing on to io.reactivex.Observable:
// f_2.a(Callable) = fromCallable, b(scheduler) = subscribeOn, a(scheduler) = observeOn,
// a(g_2) = subscribe.
package a.a;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;

public class f_2<T> {

    private final Observable<T> observable;

    private f_2(Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> f_2<T> a(Callable<? extends T> callable) {
        return new f_2<T>(Observable.fromCallable(callable));
    }

    public f_2<T> b(Scheduler scheduler) {
        return new f_2<>(observable.subscribeOn(scheduler));
    }

    public f_2<T> a(Scheduler scheduler) {
        return new f_2<>(observable.observeOn(scheduler));
    }

    public void a(final g_2<T> observer) {
        observable.subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                observer.a(new a.a.b.b_2(d));
            }

            @Override
            public void onNext(T value) {
                observer.a(value);
            }

            @Override
            public void onError(Throwable e) {
                observer.a(e);
            }

            @Override
            public void onComplete() {
                observer.d_();
            }
        });
    }
}
