// Stand-in for RxJava's CompletableObserver (shrunk name b_2): a(disposable) on subscribe,
// c_() done, a(Throwable) an error.
package a.a;

public interface b_2 {
    void a(a.a.b.b_2 d);

    void c_();

    void a(Throwable e);
}
