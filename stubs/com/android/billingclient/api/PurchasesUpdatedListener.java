/*
 * Stand-in for the Play Billing Library (version 3 API), which no registry here serves in this
 * form. It connects, holds no product and owns no purchase unless a test fills its store through
 * BillingClient.setTestStore; it never talks to a store.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
