package com.naver.android.appstore.iap;

/** Stand-in for the Naver in-app purchase SDK: a product the store sells. */
public class Product {
    private final String productCode;  // the store's code of the product

    public Product(String productCode) {
        this.productCode = productCode;
    }
}
