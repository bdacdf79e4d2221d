// Stand-in for Room's DatabaseConfiguration (shrunk name a_2): a is the open-helper factory,
// b the Context and c the database name.
package android.arch.b.b;

import android.content.Context;

public class a_2 {
    public final android.arch.b.a.c.c_2 a;
    public final Context b;
    public final String c;

    public a_2(android.arch.b.a.c.c_2 factory, Context context, String name) {
        this.a = factory;
        this.b = context;
        this.c = name;
    }
}
