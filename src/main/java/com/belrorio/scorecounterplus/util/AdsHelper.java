/*
 * Connects the consent SDK's stored ConsentStatus to AdMob ad requests. The status is read from or
 * written to ConsentInformation, reduced to a boolean meaning personalized, and getAdRequest uses
 * that boolean to choose between a plain request and one marked non-personalized.
 */
package com.belrorio.scorecounterplus.util;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdsHelper {
    
    public static ConsentStatus getConsentStatus(Context context) {
        ConsentInformation information = ConsentInformation.getInstance(context);
        return information.getConsentStatus();
    }

    public static boolean isPersonalizedAds(Context context) {
        ConsentStatus status = getConsentStatus(context);
        return isPersonalizedAds(status);
    }

    public static boolean isPersonalizedAds(ConsentStatus status) {
        // Null and every status other than PERSONALIZED, UNKNOWN included, count as not
        // personalized.
        if (status == null) return false;
        return status.equals(ConsentStatus.PERSONALIZED);
    }

    /**
     * Only PERSONALIZED or NON_PERSONALIZED can be stored through this method.
     */
    public static void setConsentStatus(Context context, boolean personalizedAds) {
        ConsentStatus status = personalizedAds ?
                ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
        ConsentInformation information = ConsentInformation.getInstance(context);
        information.setConsentStatus(status);
    }

    public static AdRequest getAdRequest(boolean isPersonalizedAds) {
        if (isPersonalizedAds)
            return  new AdRequest.Builder().build();

        // For non-personalized ads the request carries an AdMob network extras bundle with "npa"
        // set to "1".
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

}
