// Stand-in for RxJava's Function (shrunk name e): a(T) maps a value.
package a.a.d;

public interface e<T, R> {
    R a(T value) throws Exception;
}
