// Stand-in for RxJava's Disposable (shrunk name b_2): handed to observers; the app calls
// nothing on it.
package a.a.b;

import io.reactivex.disposables.Disposable;

public class b_2 {

    public b_2(Disposable disposable) {
    }
}
