package com.belrorio.scorecounterplus;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The Interface BillingDynamics define the in-app billing steps that every Activity selling an
 * item implements around its BillingClient
 */
public interface BillingDynamics {

    void initBillingClient();

    /**
     * In PremiumActivity, executeOnSuccess runs only when setup reports OK, and may be null.
     */
    void startBillingConnection(Runnable executeOnSuccess);

    /**
     * Runs the request at once while connected, otherwise after a new connection succeeds.
     */
    void executeBillingRequest(Runnable executeOnSuccess);

    void endBillingConnection();

    void getBillingProducts();

    void querySkuDetailsAsync(String itemType, List<String> skuList);

    void queryPurchases(String itemType);

    void initiatePurchaseFlow(String productId);

    void handlePurchase(Purchase purchase);

    void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener);

    void consumePurchase(String purchaseToken);
}
