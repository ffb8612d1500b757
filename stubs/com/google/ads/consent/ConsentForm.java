/*
 * Stand-in for the Google consent SDK (com.google.ads.consent), which no registry here serves.
 * There is no consent server: updates and forms report their failure to the listener, and the
 * consent status is kept on this device.
 */
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener mListener;

    private ConsentForm(ConsentFormListener listener) {
        mListener = listener;
    }

    /** There is no form server to load the form from. */
    public void load() {
        if (mListener != null) {
            mListener.onConsentFormError("No consent form server");
        }
    }

    /** Only a loaded form shows, and none loads. */
    public void show() {
    }

    public static class Builder {
        private ConsentFormListener mListener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            mListener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(mListener);
        }
    }
}
