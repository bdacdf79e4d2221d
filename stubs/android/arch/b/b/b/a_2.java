// Stand-in for Room's TableInfo (shrunk name a_2): a table's name, columns (a_3), foreign keys
// (b_2) and indices (d). a(db, table) reads them from SQLite; equals compares them.
package android.arch.b.b.b;

import android.database.Cursor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class a_2 {

    public final String name;
    public final Map<String, a_3> columns;
    public final Set<b_2> foreignKeys;
    public final Set<d> indices;

    public a_2(String name, Map<String, a_3> columns, Set<b_2> foreignKeys, Set<d> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    public static a_2 a(android.arch.b.a.b_2 db, String table) {
        Map<String, a_3> columns = new HashMap<>();
        try (Cursor cursor = db.query("PRAGMA table_info(`" + table + "`)", null)) {
            while (cursor.moveToNext()) {
                String column = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                columns.put(column, new a_3(column, cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("notnull")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("pk"))));
            }
        }
        Set<b_2> foreignKeys = new HashSet<>();
        try (Cursor cursor = db.query("PRAGMA foreign_key_list(`" + table + "`)", null)) {
            while (cursor.moveToNext()) {
                foreignKeys.add(new b_2(cursor.getString(cursor.getColumnIndexOrThrow("table")) + "("
                        + cursor.getString(cursor.getColumnIndexOrThrow("from")) + "->"
                        + cursor.getString(cursor.getColumnIndexOrThrow("to")) + ")"));
            }
        }
        Set<d> indices = new HashSet<>();
        try (Cursor cursor = db.query("PRAGMA index_list(`" + table + "`)", null)) {
            while (cursor.moveToNext()) {
                if ("c".equals(cursor.getString(cursor.getColumnIndexOrThrow("origin")))) {
                    indices.add(new d(cursor.getString(cursor.getColumnIndexOrThrow("name"))));
                }
            }
        }
        return new a_2(table, columns, foreignKeys, indices);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof a_2)) {
            return false;
        }
        a_2 other = (a_2) o;
        return name.equals(other.name) && columns.equals(other.columns)
                && foreignKeys.equals(other.foreignKeys) && indices.equals(other.indices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, foreignKeys, indices);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns.values()
                + ", foreignKeys=" + foreignKeys + ", indices=" + indices + "}";
    }

    /** A column: name, declared type, not-null flag and primary key position. */
    public static class a_3 {
        public final String name;
        public final String type;
        public final boolean notNull;
        public final int primaryKeyPosition;

        public a_3(String name, String type, boolean notNull, int primaryKeyPosition) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof a_3 && toString().equals(o.toString());
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        @Override
        public String toString() {
            return name + " " + type + (notNull ? " NOT NULL" : "") + " pk=" + primaryKeyPosition;
        }
    }

    /** A foreign key, described by its table and columns. */
    public static class b_2 extends Described {
        public b_2(String description) {
            super(description);
        }
    }

    /** An index, described by its name. */
    public static class d extends Described {
        public d(String description) {
            super(description);
        }
    }

    private static class Described {
        private final String description;

        Described(String description) {
            this.description = description;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && description.equals(((Described) o).description);
        }

        @Override
        public int hashCode() {
            return description.hashCode();
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
