/*
 * Checks CounterHelper's bounded addition and subtraction, AdsHelper's stored consent status and
 * the ad request built from it.
 */
package com.belrorio.scorecounterplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrorio.scorecounterplus.util.AdsHelper;
import com.belrorio.scorecounterplus.util.CounterHelper;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;

/** The counting bounds and the ad consent rules that the jobs rest on. */
public class RulesTest extends AppTest {

    @Test
    public void countingStopsAtTheIntRange() {
        // MIN_VALUE minus 1 would wrap around to MAX_VALUE, so the result stays at MIN_VALUE and
        // the out-of-range toast appears.
        assertEquals(Integer.MIN_VALUE, CounterHelper.getMinusResultValue(context, Integer.MIN_VALUE, 1));
        assertEquals(string(R.string.value_out_of_range), toast());
        assertEquals(-5, CounterHelper.getMinusResultValue(context, 0, 5));
        // MAX_VALUE - 1 plus 1 lands exactly on MAX_VALUE, which is still in range.
        assertEquals(Integer.MAX_VALUE, CounterHelper.getPlusResultValue(context, Integer.MAX_VALUE - 1, 1));
    }

    @Test
    public void consentIsStoredAndShapesTheAdRequest() {
        // With nothing stored, the status is UNKNOWN and ads are not personalized.
        assertEquals(ConsentStatus.UNKNOWN, AdsHelper.getConsentStatus(context));
        assertFalse(AdsHelper.isPersonalizedAds(context));
        AdsHelper.setConsentStatus(context, true);
        assertTrue(AdsHelper.isPersonalizedAds(context));
        AdsHelper.setConsentStatus(context, false);
        assertEquals(ConsentStatus.NON_PERSONALIZED, AdsHelper.getConsentStatus(context));

        // A non-personalized request carries npa set to 1 in the AdMob extras. A personalized one
        // carries no extras bundle at all.
        assertEquals("1", AdsHelper.getAdRequest(false).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertNull(AdsHelper.getAdRequest(true).getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
