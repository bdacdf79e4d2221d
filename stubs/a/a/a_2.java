// Stand-in for RxJava's Completable (shrunk name a_2), handing on to io.reactivex.Completable:
// a_2.a(action) = fromAction, a(scheduler) = observeOn, b(scheduler) = subscribeOn,
// a(b_2) = subscribe.
package a.a;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

public class a_2 {

    private final Completable completable;

    private a_2(Completable completable) {
        this.completable = completable;
    }

    public static a_2 a(a.a.d.a_2 action) {
        return new a_2(Completable.fromAction(action::a));
    }

    public a_2 a(Scheduler scheduler) {
        return new a_2(completable.observeOn(scheduler));
    }

    public a_2 b(Scheduler scheduler) {
        return new a_2(completable.subscribeOn(scheduler));
    }

    public void a(final b_2 observer) {
        completable.subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                observer.a(new a.a.b.b_2(d));
            }

            @Override
            public void onComplete() {
                observer.c_();
            }

            @Override
            public void onError(Throwable e) {
                observer.a(e);
            }
        });
    }
}
