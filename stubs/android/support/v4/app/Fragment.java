// Stand-in for the support Fragment: the framework Fragment, which routes context menus, options
// menus, permission results and activity results through the activity's fragment manager.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
