// Stand-in for Room's RoomSQLiteQuery (shrunk name i): a query with bound arguments.
// i.a(sql, count) makes one; a(int) binds null, a(int, String) a string; b() releases it.
package android.arch.b.b;

public class i {

    final String sql;
    final String[] arguments;

    private i(String sql, int argumentCount) {
        this.sql = sql;
        this.arguments = new String[argumentCount];
    }

    public static i a(String sql, int argumentCount) {
        return new i(sql, argumentCount);
    }

    public void a(int index) {
        arguments[index - 1] = null;
    }

    public void a(int index, String value) {
        arguments[index - 1] = value;
    }

    public void b() {
    }
}
