// Stand-in for RxJava's Disposable (shrunk name b_2), holding io.reactivex's.
package a.a.b;

import io.reactivex.disposables.Disposable;

public class b_2 {

    private final Disposable disposable;

    public b_2(Disposable disposable) {
        this.disposable = disposable;
    }
}
