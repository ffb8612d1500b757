/*
 * Exercises the premium and donate screens against the BillingClient test store, which
 * setTestStore fills with the SKU details and owned purchases each scenario needs. Each test
 * starts from the groups list, follows the menu to the billing screen with the intent that started
 * it, and checks what the screen shows, whether Globals reports premium and which toast appears. A
 * pending purchase, a completed one, a purchase gone from the store, a consumed donation and an
 * empty store cover the branches.
 */
package com.belrorio.scorecounterplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belrorio.scorecounterplus.util.Constants;
import com.belrorio.scorecounterplus.util.Globals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Premium and donations through the billing client. */
public class BillingTest extends AppTest {
    /**
     * Prices are plain strings that the screens are expected to show as given; for example, the
     * premium button text ends with €2.00.
     */
    private static final SkuDetails PREMIUM =
            new SkuDetails(Constants.ITEM_SKU_PREMIUM, BillingClient.SkuType.INAPP, "€2.00");
    private static final SkuDetails DONATE =
            new SkuDetails(Constants.ITEM_SKU_DONATE, BillingClient.SkuType.INAPP, "€1.00");

    /**
     * The premium screen is started with the exact intent the list menu produced, after checking
     * the title extra on that intent.
     */
    private PremiumActivity openPremium() {
        menu(start(ListGroupsActivity.class, null).get(), R.id.goPremium);
        Intent intent = nextStarted();
        assertEquals(string(R.string.go_premium_be_happy), intent.getStringExtra("PREMIUM_TITLE"));
        return start(PremiumActivity.class, intent).get();
    }

    @Test
    public void unpaidUserIsNotPremium() {
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        assertEquals(string(R.string.go_premium), menuTitle(list, R.id.goPremium));
        PremiumActivity premium = openPremium();
        View screen = premium.getWindow().getDecorView();
        assertEquals(string(R.string.go_premium_be_happy), text(screen, R.id.tPremiumTitle));
        assertEquals(string(R.string.go_premium), text(screen, R.id.tPremiumMessage));
        // No test store is set here, so the buy button shows the error string in place of a price,
        // and clicking it must not grant premium.
        assertEquals(string(R.string.error), text(screen, R.id.bPremium));
        click(premium.findViewById(R.id.bPremium));
        assertFalse(Globals.isPremiumUser(context));
    }

    @Test
    public void buyingPremium() {
        BillingClient.setTestStore(Collections.singletonList(PREMIUM),
                Collections.singletonList(new Purchase(Constants.ITEM_SKU_PREMIUM, Purchase.PurchaseState.PENDING, "p")));
        // A pending purchase must not grant premium. Only the PURCHASED state below does.
        click(openPremium().findViewById(R.id.bPremium));
        assertFalse(Globals.isPremiumUser(context));

        BillingClient.setTestStore(Collections.singletonList(PREMIUM),
                Collections.singletonList(new Purchase(Constants.ITEM_SKU_PREMIUM, Purchase.PurchaseState.PURCHASED, "p")));
        // A new screen is opened so that it loads the store, which now holds a completed purchase.
        PremiumActivity premium = openPremium();
        assertTrue(text(premium.getWindow().getDecorView(), R.id.bPremium).endsWith("€2.00"));
        click(premium.findViewById(R.id.bPremium));
        assertTrue(Globals.isPremiumUser(context));
        assertEquals(string(R.string.inapp_thanks), toast());
    }

    @Test
    public void premiumFollowsTheOwnedPurchasesOnStart() {
        BillingClient.setTestStore(Collections.singletonList(PREMIUM),
                Collections.singletonList(new Purchase(Constants.ITEM_SKU_PREMIUM, Purchase.PurchaseState.PURCHASED, "p")));
        // Starting the list alone, with no click, brings the premium flag in line with the owned
        // purchases, and the menu title follows the flag.
        ListGroupsActivity list = start(ListGroupsActivity.class, null).get();
        assertTrue(Globals.isPremiumUser(context));
        assertEquals(string(R.string.premium_user), menuTitle(list, R.id.goPremium));

        // A purchase no longer owned clears the flag.
        BillingClient.setTestStore(Collections.singletonList(PREMIUM), null);
        // The previous start set the flag, so this proves the flag is also cleared, not only set.
        start(ListGroupsActivity.class, null);
        assertFalse(Globals.isPremiumUser(context));
    }

    @Test
    public void donate() {
        BillingClient.setTestStore(Collections.singletonList(DONATE), null);
        menu(start(ListGroupsActivity.class, null).get(), R.id.donate);
        Intent intent = nextStarted();
        DonateActivity unpaid = start(DonateActivity.class, intent).get();
        assertEquals("€1.00", text(unpaid.getWindow().getDecorView(), R.id.tDonate));
        // With no purchase in the store, the click produces no toast.
        click(unpaid.findViewById(R.id.vDonate));
        assertEquals(null, toast());

        Purchase donation = new Purchase(Constants.ITEM_SKU_DONATE, Purchase.PurchaseState.PURCHASED, "d");
        BillingClient.setTestStore(Collections.singletonList(DONATE), Arrays.asList(donation));
        DonateActivity donate = start(DonateActivity.class, intent).get();
        // With the donation owned, the click thanks the user and consumes it.
        click(donate.findViewById(R.id.vDonate));
        assertEquals(string(R.string.inapp_thanks), toast());
        // Consumed: the store owns it no more.
        assertTrue(BillingClient.newBuilder(context).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());

        // With no SKU details at all, the price slot shows the error string.
        BillingClient.setTestStore(null, null);
        DonateActivity none = start(DonateActivity.class, intent).get();
        assertEquals(string(R.string.error), text(none.getWindow().getDecorView(), R.id.tDonate));
    }
}
