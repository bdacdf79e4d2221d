// Stand-in for the support FragmentManager, handing on to the framework's: a() begins a
// transaction, on which a(int, i) adds a fragment to a container and c() commits.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    public static class Transaction {
        private final android.app.FragmentTransaction transaction;

        Transaction(android.app.FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction a(int containerViewId, i fragment) {
            transaction.add(containerViewId, fragment);
            return this;
        }

        public int c() {
            return transaction.commit();
        }
    }
}
