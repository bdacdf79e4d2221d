// Stand-in for Room's Room builder entry (shrunk name e): e.a(Context, Class, name).a() builds
// the generated class named like the given one plus "_Impl", on the framework's SQLite.
package android.arch.b.b;

import android.arch.b.a.c;
import android.content.Context;

public class e {

    private final Context context;
    private final Class<?> databaseClass;
    private final String name;

    private e(Context context, Class<?> databaseClass, String name) {
        this.context = context;
        this.databaseClass = databaseClass;
        this.name = name;
    }

    public static e a(Context context, Class<?> databaseClass, String name) {
        return new e(context.getApplicationContext(), databaseClass, name);
    }

    public f a() {
        try {
            f database = (f) Class.forName(databaseClass.getName() + "_Impl")
                    .getDeclaredConstructor().newInstance();
            database.init(new a_2(new c.c_2() {
                @Override
                public c a(c.b_2 configuration) {
                    return new c(configuration);
                }
            }, context, name));
            return database;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + databaseClass.getName() + "_Impl", e);
        }
    }
}
