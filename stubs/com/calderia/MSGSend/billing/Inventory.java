// Stand-in for the billing service's inventory: the products the store says were bought.
package com.calderia.MSGSend.billing;

import java.util.Set;

public class Inventory {

    private final Set<String> purchases;

    public Inventory(Set<String> purchases) {
        this.purchases = purchases;
    }

    public boolean hasPurchase(String sku) {
        return purchases.contains(sku);
    }
}
