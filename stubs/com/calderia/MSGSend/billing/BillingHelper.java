// Stand-in for the in-app billing service, which is not rebuilt: setup always succeeds and the
// inventory is the store's answer for an unpaid user. It holds no purchase unless a test's own
// call to addPurchaseForTest adds one. Results arrive on the main thread.
package com.calderia.MSGSend.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {

    private static final Set<String> purchases = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context, String publicKey) {
    }

    public interface BillingSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryListener {
        void onInventoryReceived(BillingResult result, Inventory inventory);
    }

    /** For tests only: the store then holds this purchase. */
    public static void addPurchaseForTest(String sku) {
        purchases.add(sku);
    }

    public void startSetup(final BillingSetupListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final OnInventoryListener listener) {
        final Inventory inventory = new Inventory(new HashSet<>(purchases));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryReceived(new BillingResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }
}
