// Stand-in for RxAndroid's AndroidSchedulers (shrunk name a_2): a() is the main-thread scheduler,
// which posts to the main Looper.
package a.a.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {

    private a_2() {
    }

    public static Scheduler a() {
        return Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }
}
