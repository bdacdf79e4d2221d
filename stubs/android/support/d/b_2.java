// Stand-in for the support library's application base (shrunk name b_2): a plain Application.
package android.support.d;

import android.app.Application;

public class b_2 extends Application {
}
