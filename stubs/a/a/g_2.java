// Stand-in for RxJava's Observer (shrunk name g_2): a(disposable) on subscribe, a(T) an item,
// a(Throwable) an error, d_() done.
package a.a;

public interface g_2<T> {
    void a(a.a.b.b_2 d);

    void a(T value);

    void a(Throwable e);

    void d_();
}
