package com.android.gallery.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Play Billing for the in-app products: connects on creation and reports to the screen's
 * PurchaseListener when the service is connected, what a purchase query finds and how a purchase
 * ended.
 */
public class BillingHelper implements BillingClientStateListener, PurchasesUpdatedListener {

    public interface PurchaseListener {
        void onSkuDetails(List<SkuDetails> skuDetails);

        void onPurchaseHistory(List<Purchase> purchases);

        void onServiceConnected(int responseCode);

        void onPurchaseResult(int responseCode, List<Purchase> purchases);
    }

    private final PurchaseListener listener;
    private final BillingClient billingClient;

    public BillingHelper(Activity activity, PurchaseListener listener) {
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(this);
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    /** Hands the purchases of that product type ("inapp", "subs") the user owns to onPurchaseHistory. */
    public void queryPurchases(String skuType) {
        listener.onPurchaseHistory(billingClient.queryPurchases(skuType).getPurchasesList());
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        listener.onServiceConnected(billingResult.getResponseCode());
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        listener.onPurchaseResult(billingResult.getResponseCode(), purchases);
    }
}
