/*
 * Stand-in for the Google consent SDK (com.google.ads.consent), which no registry here serves.
 * There is no consent server: updates and forms report their failure to the listener, and the
 * consent status is kept on this device.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String PREFERENCES = "consent";
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences mPreferences;

    private ConsentInformation(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Gives a new object on each call, where the SDK keeps one instance. The status still carries
     * over through the preferences.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(mPreferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        mPreferences.edit().putString(KEY_STATUS, status.name()).apply();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("No consent server");
    }

    /** With no consent server the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
