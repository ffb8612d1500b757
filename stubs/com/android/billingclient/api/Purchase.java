/*
 * Stand-in for the Play Billing Library (version 3 API), which no registry here serves in this
 * form. It connects, holds no product and owns no purchase unless a test fills its store through
 * BillingClient.setTestStore; it never talks to a store.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mSku;
    private final int mPurchaseState;
    private final String mPurchaseToken;

    public Purchase(String sku, int purchaseState, String purchaseToken) {
        mSku = sku;
        mPurchaseState = purchaseState;
        mPurchaseToken = purchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    /**
     * Holds no response code or billing result, unlike the library's PurchasesResult.
     */
    public static class PurchasesResult {
        private final List<Purchase> mPurchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            mPurchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
