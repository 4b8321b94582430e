// Stand-in for Google Play Billing's ProductDetails: billing is not rebuilt; this holds the product id.
package com.android.billingclient.api;

public final class ProductDetails {

    private final String productId;

    public ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
