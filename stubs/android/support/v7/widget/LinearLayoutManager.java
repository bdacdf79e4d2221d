// Stand-in for the support LinearLayoutManager: RecyclerView's rows are always one vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
