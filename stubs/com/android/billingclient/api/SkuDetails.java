// Stand-in for Play Billing's SkuDetails: the type of a product-details list; no store is
// reachable, so none are ever made.
package com.android.billingclient.api;

public class SkuDetails {
}
