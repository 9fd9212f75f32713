// Stand-in for Play Billing's BillingClient. It answers unpaid: the connection is set up at once
// and a purchase query finds no purchases. Nothing here can make a purchase.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
    }

    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
    }

    public static class Builder {
        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
