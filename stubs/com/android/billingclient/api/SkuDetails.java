/*
 * Stand-in for the Play Billing Library (version 3 API), which no registry here serves in this
 * form. It connects, holds no product and owns no purchase unless a test fills its store through
 * BillingClient.setTestStore; it never talks to a store.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mType;
    private final String mPrice;

    public SkuDetails(String sku, String type, String price) {
        mSku = sku;
        mType = type;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * Package-private here, while the library's getType is public.
     */
    String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }
}
