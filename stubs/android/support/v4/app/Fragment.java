// Stand-in for the support Fragment under its full name: the same fragment as the shrunk i.
package android.support.v4.app;

public class Fragment extends i {
}
