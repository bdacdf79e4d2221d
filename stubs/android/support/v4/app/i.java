// Stand-in for the support Fragment under its shrunk name i, on the framework Fragment, which
// routes context menus, options menus, permission results and activity results through the
// activity's fragment manager. The short names hand on to the framework's:
// f(Bundle) = onCreate, b(boolean) = setHasOptionsMenu, a(Menu) = onPrepareOptionsMenu,
// a(View) = registerForContextMenu, b(MenuItem) = onContextItemSelected.
package android.support.v4.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class i extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f(savedInstanceState);
    }

    public void f(Bundle savedInstanceState) {
    }

    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        a(menu);
    }

    public void a(Menu menu) {
    }

    public void a(View view) {
        registerForContextMenu(view);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return b(item);
    }

    public boolean b(MenuItem item) {
        return false;
    }
}
