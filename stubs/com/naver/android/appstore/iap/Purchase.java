package com.naver.android.appstore.iap;

/**
 * Stand-in for the Naver in-app purchase SDK: a purchase as the store answers it, its JSON text
 * and the store's signature over that text.
 */
public class Purchase {
    private final String productCode;
    private final String originalJson;
    private final String signature;

    public Purchase(String productCode, String originalJson, String signature) {
        this.productCode = productCode;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getOriginalPurchaseAsJsonText() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
