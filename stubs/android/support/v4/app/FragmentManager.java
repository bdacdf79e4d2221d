// Stand-in for the support FragmentManager, handing on to the framework's transactions.
package android.support.v4.app;

/**
 * Unlike the support library's abstract FragmentManager, this only forwards to the framework's.
 */
public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public Transaction beginTransaction() {
        return new Transaction(manager.beginTransaction());
    }

    public static class Transaction {
        private final android.app.FragmentTransaction transaction;

        Transaction(android.app.FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction add(int containerViewId, Fragment fragment) {
            transaction.add(containerViewId, fragment);
            return this;
        }

        public int commit() {
            return transaction.commit();
        }
    }
}
