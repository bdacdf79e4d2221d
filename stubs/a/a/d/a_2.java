// Stand-in for RxJava's Action (shrunk name a_2): a() runs it.
package a.a.d;

public interface a_2 {
    void a() throws Exception;
}
