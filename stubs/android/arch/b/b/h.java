// Stand-in for Room's RoomOpenHelper (shrunk name h): the open-helper callback that creates the
// tables with the delegate, checks the schema and the stored identity hash, and reports opening.
// h.a_2 is the delegate: a drops, b creates, c is told of opening, d of creation, e validates.
package android.arch.b.b;

import android.arch.b.a.b_2;
import android.arch.b.a.c;
import android.database.Cursor;

public class h extends c.a_2 {

    private final a_2 delegate;
    private final String identityHash;
    private final String legacyHash;

    public h(android.arch.b.b.a_2 configuration, a_2 delegate, String identityHash, String legacyHash) {
        super(delegate.version);
        this.delegate = delegate;
        this.identityHash = identityHash;
        this.legacyHash = legacyHash;
    }

    @Override
    public void onCreate(b_2 db) {
        delegate.b(db);
        delegate.e(db);
        delegate.d(db);
    }

    @Override
    public void onUpgrade(b_2 db, int oldVersion, int newVersion) {
        delegate.a(db);
        delegate.b(db);
        delegate.e(db);
    }

    @Override
    public void onOpen(b_2 db) {
        Cursor cursor = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42", null);
        try {
            String stored = cursor.moveToFirst() ? cursor.getString(0) : null;
            if (!identityHash.equals(stored) && !legacyHash.equals(stored)) {
                throw new IllegalStateException("Room cannot verify the data integrity: the stored"
                        + " identity hash " + stored + " is not " + identityHash);
            }
        } finally {
            cursor.close();
        }
        delegate.c(db);
    }

    public abstract static class a_2 {
        public final int version;

        public a_2(int version) {
            this.version = version;
        }

        public abstract void a(b_2 db);

        public abstract void b(b_2 db);

        public abstract void c(b_2 db);

        protected abstract void d(b_2 db);

        protected abstract void e(b_2 db);
    }
}
