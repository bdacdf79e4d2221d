// Stand-in for the support AlertDialog under its shrunk name b_2; b_2.a_2 is its builder.
package android.support.v7.app;

import android.content.Context;

public class b_2 extends AlertDialog {

    protected b_2(Context context) {
        super(context);
    }

    public static class a_2 {
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        public b_2 b() {
            return new b_2(context);
        }
    }
}
