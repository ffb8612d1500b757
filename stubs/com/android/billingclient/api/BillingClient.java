/*
 * Stand-in for the Play Billing Library (version 3 API), which no registry here serves in this
 * form. It connects, holds no product and owns no purchase unless a test fills its store through
 * BillingClient.setTestStore; it never talks to a store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    /** The products on sale and the purchases owned or bought; empty unless a test fills them. */
    private static final List<SkuDetails> sProducts = new ArrayList<>();
    private static final List<Purchase> sPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * For tests only: the products that the store offers and the purchases that the user owns or
     * makes in a purchase flow. Null empties them again.
     */
    public static void setTestStore(List<SkuDetails> products, List<Purchase> purchases) {
        sProducts.clear();
        sPurchases.clear();
        if (products != null) sProducts.addAll(products);
        if (purchases != null) sPurchases.addAll(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Connects at once and always reports OK. The library binds to the Play service asynchronously
     * and can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : sProducts) {
            if (details.getType().equals(params.getType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        int code = found.isEmpty() ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.OK;
        listener.onSkuDetailsResponse(new BillingResult(code), found);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : sPurchases) {
            if (skuType.equals(typeOf(purchase.getSku()))) owned.add(purchase);
        }
        return new Purchase.PurchasesResult(owned);
    }

    /** Ends at once: with the test's purchase of that product, or cancelled when there is none. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        if (details == null) return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        for (Purchase purchase : sPurchases) {
            if (purchase.getSku().equals(details.getSku())) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Removes the owned purchase with that token, so that its product can be bought again. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (Iterator<Purchase> it = sPurchases.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                it.remove();
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken());
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    private static String typeOf(String sku) {
        for (SkuDetails details : sProducts) {
            if (details.getSku().equals(sku)) return details.getType();
        }
        return SkuType.INAPP;
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, where the library's build throws
         * for either.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
