// Stand-in for RxJava's Single (shrunk name i), handing on to io.reactivex.Single: i.a(value) =
// just, b(scheduler) = subscribeOn, a(function) = map, a(scheduler) = observeOn, b() = subscribe.
package a.a;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public class i<T> {

    private final Single<T> single;

    private i(Single<T> single) {
        this.single = single;
    }

    public static <T> i<T> a(T value) {
        return new i<>(Single.just(value));
    }

    public i<T> b(Scheduler scheduler) {
        return new i<>(single.subscribeOn(scheduler));
    }

    public <R> i<R> a(final a.a.d.e<? super T, ? extends R> function) {
        return new i<R>(single.map(function::a));
    }

    public i<T> a(Scheduler scheduler) {
        return new i<>(single.observeOn(scheduler));
    }

    public a.a.b.b_2 b() {
        return new a.a.b.b_2(single.subscribe());
    }
}
