/*
 * Stand-in for the Google consent SDK (com.google.ads.consent), which no registry here serves.
 * There is no consent server: updates and forms report their failure to the listener, and the
 * consent status is kept on this device.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
