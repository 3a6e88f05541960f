package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Naver in-app purchase SDK's helper (no registry serves the SDK). It talks to
 * the Naver app store on the device; this machine has none (device is null), so it answers as a
 * device without the store does: initialize fails with NEED_INSTALL_OR_UPDATE_APPSTORE. Answers
 * come on the main thread.
 */
public class NIAPHelper {

    /** The Naver app store on the device, as the helper sees it. */
    public interface Appstore {
        /** The product of that code, or null when the store doesn't sell it. */
        Product product(String productCode);

        /** The user pays; the purchase, or null when the payment did not go through. */
        Purchase pay(String productCode, String developerPayload);

        List<Purchase> purchases();

        /** False when the purchase isn't owned. */
        boolean consume(Purchase purchase);
    }

    /** The store on this device: none. */
    public static Appstore device = null;

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetPurchasesListener {
        void onSuccess(List<Purchase> purchaseList);

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetProductDetailsListener {
        void onSuccess(List<Product> productList, List<InvalidProduct> invalidProductList);

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);

        void onCancel();
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized = false;

    public NIAPHelper(Context context, String base64PublicKey) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(final OnInitializeFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (device == null) {
                    listener.onFail(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE);
                } else {
                    initialized = true;
                    listener.onSuccess();
                }
            }
        });
    }

    public void getPurchasesAsync(final GetPurchasesListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onFail(NIAPHelperErrorType.NOT_INITIALIZED);
                } else {
                    listener.onSuccess(device.purchases());
                }
            }
        });
    }

    public void getProductDetailsAsync(final List<String> productCodes, final GetProductDetailsListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onFail(NIAPHelperErrorType.NOT_INITIALIZED);
                    return;
                }
                List<Product> products = new ArrayList<>();
                List<InvalidProduct> invalid = new ArrayList<>();
                for (String code : productCodes) {
                    Product product = device.product(code);
                    if (product == null) {
                        invalid.add(new InvalidProduct(code));
                    } else {
                        products.add(product);
                    }
                }
                listener.onSuccess(products, invalid);
            }
        });
    }

    public void requestPayment(Activity activity, final String productCode, final String developerPayload, int requestCode,
                               final RequestPaymentListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onFail(NIAPHelperErrorType.NOT_INITIALIZED);
                    return;
                }
                Purchase purchase = device.pay(productCode, developerPayload);
                if (purchase == null) {
                    listener.onFail(NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED);
                } else {
                    listener.onSuccess(purchase);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (initialized && device.consume(purchase)) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
                }
            }
        });
    }
}
