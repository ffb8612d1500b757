/*
 * Stand-in for the Google consent SDK (com.google.ads.consent), which no registry here serves.
 * There is no consent server: updates and forms report their failure to the listener, and the
 * consent status is kept on this device.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
