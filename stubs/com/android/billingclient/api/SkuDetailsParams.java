/*
 * Stand-in for the Play Billing Library (version 3 API), which no registry here serves in this
 * form. It connects, holds no product and owns no purchase unless a test fills its store through
 * BillingClient.setTestStore; it never talks to a store.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private final List<String> mSkusList;
    private final String mType;

    private SkuDetailsParams(List<String> skusList, String type) {
        mSkusList = skusList;
        mType = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    String getType() {
        return mType;
    }

    public static class Builder {
        private List<String> mSkusList;
        private String mType;

        public Builder setSkusList(List<String> skusList) {
            mSkusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList, mType);
        }
    }
}
