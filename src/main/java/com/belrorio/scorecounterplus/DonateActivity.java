/*
 * Donation screen that sells one in-app product through the Google Play Billing library. onCreate
 * builds the BillingClient and connects; once setup succeeds, the product's details are queried
 * and its price is shown on tDonate. Tapping vDonate launches the purchase flow, or sets the
 * client up again when no details are loaded. A purchased result is consumed right away and
 * thanked with a toast, so the product can be bought again. Billing calls go through
 * executeBillingRequest, which runs them at once while mIsBillingServiceConnected holds and
 * otherwise reconnects first.
 */
package com.belrorio.scorecounterplus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belrorio.scorecounterplus.util.Globals;

import java.util.ArrayList;
import java.util.List;

public class DonateActivity extends Activity implements PurchasesUpdatedListener, BillingDynamics, View.OnClickListener, ActivityDynamics {

    public static final String TAG = "DonateActivity";
    /**
     * Set to this in onCreate; used as the context for the billing client, toasts and the purchase
     * flow.
     */
    private Activity activity;
    Resources res;

    TextView tDonate;
    View vDonate;

    String donateMessage;

    //BillingClient stuff
    private BillingClient mBillingClient;
    /**
     * Filled by the details query; while it is null or empty, a tap sets the client up again
     * instead of buying.
     */
    private List<SkuDetails> mSkuDetailsList;
    /**
     * True after a setup that reports OK, and false again after a disconnect.
     */
    private boolean mIsBillingServiceConnected;

    /**
     * Initializes views
     */
    private void initViews() {
        vDonate = findViewById(R.id.vDonate);
        vDonate.setOnClickListener(this);
        tDonate = findViewById(R.id.tDonate);
    }


    @Override
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
    }


    @Override
    public void consumePurchase(String purchaseToken) {
        // Consuming the purchase makes the one-time product available to buy again; the response
        // listener leaves the result unused.
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {

                // Create a new ConsumeParams object.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                // Create a listener that's called when the consumption operation finishes.
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult,
                                                  String purchaseToken) {

                    }
                };
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        });
    }


    @Override
    public void endBillingConnection() {
        // Only a ready client is closed and dropped; a client that is not ready is kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }


    @Override
    public void executeBillingRequest(Runnable runnable) {
        // Example: after onBillingServiceDisconnected the flag is false, so the request runs only
        // once a new connection reports OK. If that setup fails, the request is never run.
        if (mIsBillingServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect
            startBillingConnection(runnable);
        }
    }


    @Override
    public void getBillingProducts() {
        List<String> skuList = new ArrayList<>();
        // Only the donation product is queried, as an in-app (one-time) item.
        skuList.add("com.belrorio.scorecounterplus.inapp.donate");
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList);
    }


    @Override
    public void handlePurchase(Purchase purchase) {
        // Pending purchases are skipped; only a completed purchase is consumed and thanked.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumePurchase(purchase.getPurchaseToken());
            Globals.showToastMessage(res.getString(R.string.inapp_thanks), activity);
        }
    }


    @Override
    public void initBillingClient() {
        // The activity is registered as the purchases listener, so purchase results arrive in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // When setup succeeds, the product details are loaded, which fills mSkuDetailsList and the
        // price label.
        startBillingConnection(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Setup successful. Querying inventory.");
                getBillingProducts();
            }
        });
    }


    @Override
    public void initiatePurchaseFlow(final String sku) {
        // No details yet. Offline, a toast is shown; online, the client is set up again, which
        // reloads the details and price but does not start the purchase, so the user has to tap
        // again.
        if (mSkuDetailsList == null || mSkuDetailsList.isEmpty()) {
            if (!Globals.isConnected(activity))
                Globals.showToastMessage(res.getString(R.string.init_billing_client_connection_error), activity);
            else
                initBillingClient();
        } else {
            executeBillingRequest(new Runnable() {
                @Override
                public void run() {
                    SkuDetails skuDetails = null;
                    // Picks the details whose SKU equals the requested product id.
                    for (SkuDetails sD : mSkuDetailsList) {
                        if (sku.equals(sD.getSku())) {
                            skuDetails = sD;
                            break;
                        }
                    }
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    BillingResult responseCode = mBillingClient.launchBillingFlow(activity, flowParams);
                    responseCode.getResponseCode();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.vDonate:
                // The only click source is the donate view, which buys the single product.
                initiatePurchaseFlow("com.belrorio.scorecounterplus.inapp.donate");
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Removes the actionBar from this activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must run before setContentView, which is why it comes first.
        setContentView(R.layout.activity_donate);
        activity = this;
        res = getResources();
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                // Optional text passed in the intent under DONATE_MESSAGE.
                donateMessage = b.getString("DONATE_MESSAGE");
            }
        }

        // Create a new instance of BillingClient in the onCreate() method.
        initBillingClient();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        // Canceled or failed responses and null lists are ignored.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                Log.i(TAG, "Purchased SKU: " + purchase.getSku());
                handlePurchase(purchase);
            }
        }
    }


    @Override
    public void queryPurchases(String itemType) {

    }


    @Override
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList) {
        // The label shows loading until the asynchronous query answers with a price or an error.
        tDonate.setText(res.getString(R.string.loading));
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(
                                    BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && skuDetailsList != null) {
                                    // Kept for initiatePurchaseFlow, which looks the product up in
                                    // this list.
                                    mSkuDetailsList = skuDetailsList;
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        if ("com.belrorio.scorecounterplus.inapp.donate".equals(sku)) {
                                            // The price string is already formatted by the billing
                                            // library and is shown as is.
                                            tDonate.setText(price);
                                        } else if ("android.test.purchased".equals(sku)) {
                                        }
                                    }
                                } else {
                                    // A failed query or a null list replaces the loading text with
                                    // the error text.
                                    tDonate.setText(res.getString(R.string.error));
                                }
                            }
                        });
            }
        });
    }


    @Override
    public void releaseResources() {
        // Ends the billing connection when the screen is destroyed.
        endBillingConnection();
    }


    @Override
    public void startBillingConnection(final Runnable executeOnSuccess) {
        // Only an OK setup sets the flag and runs the pending request; any other response code is
        // just logged and the request is dropped.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsBillingServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsBillingServiceConnected = false;
            }
        });
    }
}
