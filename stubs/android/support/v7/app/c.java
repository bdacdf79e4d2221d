// Stand-in for the support library's compat activity (shrunk name c), on the framework Activity
// and its framework fragment manager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class c extends Activity {

    /** The support fragment manager (getSupportFragmentManager). */
    public FragmentManager f() {
        return new FragmentManager(getFragmentManager());
    }
}
