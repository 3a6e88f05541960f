package com.naver.android.appstore.iap;

/** Stand-in for the Naver in-app purchase SDK: a product code the store doesn't sell. */
public class InvalidProduct {
    private final String productCode;  // the store's code of the product

    public InvalidProduct(String productCode) {
        this.productCode = productCode;
    }
}
