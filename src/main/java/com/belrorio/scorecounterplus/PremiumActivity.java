/*
 * Builds a BillingClient when the screen is created and connects it. A successful connection
 * queries the details of the premium in-app SKU, and the button is labelled with its price. A tap
 * on the button launches the purchase flow from those cached details; if none were loaded, it
 * rebuilds the client when the device is online. Purchase results reach onPurchasesUpdated and
 * pass one by one to handlePurchase, which stores the premium flag and closes the screen.
 * onDestroy ends the connection through releaseResources.
 */
package com.belrorio.scorecounterplus;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belrorio.scorecounterplus.util.Constants;
import com.belrorio.scorecounterplus.util.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents the premium item with the title and message it is opened with, and sells it. Only a
 * purchase that the billing client reports as PURCHASED makes the user premium.
 */
public class PremiumActivity extends Activity implements PurchasesUpdatedListener, BillingDynamics, View.OnClickListener, ActivityDynamics {

    /**
     * Tag for the Log output of the setup result.
     */
    public static final String TAG = "PremiumActivity";
    /**
     * Kept so the anonymous listeners can pass this activity as the Context and as the Activity
     * that launchBillingFlow needs.
     */
    private Activity activity;
    Resources res;

    /**
     * Its label is replaced by the price once details arrive, or by the error string when the
     * query fails.
     */
    Button bPremium;

    /**
     * Built anew by each initBillingClient call; endBillingConnection sets it to null only when it
     * was ready.
     */
    private BillingClient mBillingClient;
    /**
     * Stays null until the first successful details query; initiatePurchaseFlow reads it to choose
     * between launching the flow and rebuilding the client.
     */
    private List<SkuDetails> mSkuDetailsList;
    /**
     * Set to true by a setup that finished OK and back to false on disconnection;
     * executeBillingRequest reads it to decide whether to reconnect before running a request.
     */
    private boolean mIsBillingServiceConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_premium);
        activity = this;
        res = getResources();
        // Without extras the title and message keep the text from the layout.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            ((TextView) findViewById(R.id.tPremiumTitle)).setText(b.getString("PREMIUM_TITLE"));
            ((TextView) findViewById(R.id.tPremiumMessage)).setText(b.getString("PREMIUM_MESSAGE"));
        }
        bPremium = findViewById(R.id.bPremium);
        bPremium.setOnClickListener(this);
        // Runs after bPremium is assigned, because the details response writes the price into that
        // button.
        initBillingClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection so the client does not outlive the screen.
        releaseResources();
    }

    @Override
    public void releaseResources() {
        endBillingConnection();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bPremium) {
            initiatePurchaseFlow(Constants.ITEM_SKU_PREMIUM);
        }
    }

    @Override
    public void initBillingClient() {
        // setListener(this) routes every purchase result to onPurchasesUpdated. The library
        // requires pending purchases to be enabled before build succeeds.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // The product query runs only after a connection that finished OK.
        startBillingConnection(new Runnable() {
            @Override
            public void run() {
                getBillingProducts();
            }
        });
    }

    @Override
    public void startBillingConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                // Any other response code leaves the flag false and drops the runnable without a
                // retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsBillingServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnection, the next executeBillingRequest starts a new connection
                // first.
                mIsBillingServiceConnected = false;
            }
        });
    }

    @Override
    public void executeBillingRequest(Runnable runnable) {
        // While disconnected, each call starts a new connection, and the runnable runs only if
        // that setup finishes OK.
        if (mIsBillingServiceConnected) {
            runnable.run();
        } else {
            startBillingConnection(runnable);
        }
    }

    @Override
    public void endBillingConnection() {
        // A client that is not ready is neither ended nor cleared.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public void getBillingProducts() {
        List<String> skuList = new ArrayList<>();
        skuList.add(Constants.ITEM_SKU_PREMIUM);
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList);
    }

    @Override
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList) {
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Caches the list and labels the button only for an OK response with a
                        // non-null list; any other response shows the error string.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            // Replaced even by an empty list, which leaves the label unchanged and
                            // keeps the next tap on the rebuild branch of initiatePurchaseFlow.
                            mSkuDetailsList = skuDetailsList;
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (Constants.ITEM_SKU_PREMIUM.equals(skuDetails.getSku())) {
                                    // The label is the go_premium string, a space, then the price
                                    // as the store formats it.
                                    bPremium.setText(res.getString(R.string.go_premium) + " " + skuDetails.getPrice());
                                }
                            }
                        } else {
                            bPremium.setText(res.getString(R.string.error));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void queryPurchases(String itemType) {
    }

    @Override
    public void initiatePurchaseFlow(final String sku) {
        // Without SKU details no flow can start, as in DonateActivity.
        if (mSkuDetailsList == null || mSkuDetailsList.isEmpty()) {
            // Offline, only a toast is shown. Online, the client is rebuilt and the details are
            // reloaded, but no flow starts on this tap, so the user must tap again.
            if (!Globals.isConnected(activity))
                Globals.showToastMessage(res.getString(R.string.init_billing_client_connection_error), activity);
            else
                initBillingClient();
        } else {
            executeBillingRequest(new Runnable() {
                @Override
                public void run() {
                    // Linear search of the cached details for the requested SKU; the first match
                    // wins.
                    SkuDetails skuDetails = null;
                    for (SkuDetails sD : mSkuDetailsList) {
                        if (sku.equals(sD.getSku())) {
                            skuDetails = sD;
                            break;
                        }
                    }
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    // The outcome of the flow arrives later in onPurchasesUpdated, not here.
                    mBillingClient.launchBillingFlow(activity, flowParams);
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Responses other than OK, and a null list, are ignored without any message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * A PURCHASED premium is saved as ListGroupsActivity.queryPurchases saves it.
     */
    @Override
    public void handlePurchase(Purchase purchase) {
        // Both the SKU and the PURCHASED state must match; a pending purchase of the premium item
        // changes nothing.
        if (Constants.ITEM_SKU_PREMIUM.equals(purchase.getSku())
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, true, Constants.INAPP_XML_FILENAME, activity);
            Globals.showToastMessage(res.getString(R.string.inapp_thanks), activity);
            // Closes the screen only after the flag is saved and the thanks toast is shown.
            finish();
        }
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
    }

    @Override
    public void consumePurchase(String purchaseToken) {
    }
}
