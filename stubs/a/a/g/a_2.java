// Stand-in for RxJava's Schedulers (shrunk name a_2): a() is the io scheduler.
package a.a.g;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {

    private a_2() {
    }

    public static Scheduler a() {
        return Schedulers.io();
    }
}
