package com.bravalio.platform.android.utility;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Buys a Google Play product with the Play Billing Library, the platform's order number going with
 * the purchase. When billing can't be used the user is told why.
 */
public class XinydGoogleUtils {

    /**
     * @param developerPayload kept for the callers; Play Billing 5 carries the order number as the
     *                         purchase's obfuscated profile id instead
     * @param consume          consume the purchase once it is made, so it can be bought again
     * @param subscription     the product is a subscription, not an in-app product
     * @param showMessage      tell the user when billing fails
     */
    public static void initGooglePlay(final Activity activity, final String sku, final String orderId, String developerPayload,
                                      final String userId, final boolean consume, final boolean subscription, final boolean showMessage) {
        // A one-element array lets the anonymous listeners reach a client that is built in the
        // same statement, since a captured local must be final and can't be read in its own
        // initializer.
        final BillingClient[] client = new BillingClient[1];
        client[0] = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // Any non-OK code, including the user cancelling, is reported as a failure, and so
                // is an OK result with a null list.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                    fail(activity, result, showMessage);
                    return;
                }
                for (Purchase purchase : purchases) {
                    XinydUtils.logE("google purchase: " + purchase.getOriginalJson());
                    // Only purchases in the PURCHASED state are consumed. A pending one is logged
                    // and left as it is, and the consume result is only logged.
                    if (consume && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        client[0].consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult consumed, String token) {
                                        XinydUtils.logE("google consume: " + consumed.getResponseCode());
                                    }
                                });
                    }
                }
            }
        }).build();
        client[0].startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(activity, result, showMessage);
                    return;
                }
                String type = subscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build())).build();
                client[0].queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult details, List<ProductDetails> products) {
                        // An empty list means Play found no product with this id and type, and
                        // that is reported like any other failure.
                        if (details.getResponseCode() != BillingClient.BillingResponseCode.OK || products.isEmpty()) {
                            fail(activity, details, showMessage);
                            return;
                        }
                        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(products.get(0));
                        // A subscription uses its first offer's token. When there are no offer
                        // details, the flow is built without a token.
                        if (subscription && products.get(0).getSubscriptionOfferDetails() != null) {
                            product.setOfferToken(products.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
                        }
                        final BillingFlowParams flow = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(Collections.singletonList(product.build()))
                                .setObfuscatedAccountId(userId).setObfuscatedProfileId(orderId).build();
                        // The launch is posted to the UI thread because this callback may run on
                        // another thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                client[0].launchBillingFlow(activity, flow);
                            }
                        });
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The connection is not restarted here; a disconnect only leaves a log line.
                XinydUtils.logE("google billing disconnected");
            }
        });
    }

    /**
     * Always logs the code and the debug message. The toast, shown only when showMessage is set,
     * pairs the localized failure text with Play's debug message.
     */
    private static void fail(Activity activity, BillingResult result, boolean showMessage) {
        XinydUtils.logE("google billing: " + result.getResponseCode() + " " + result.getDebugMessage());
        if (showMessage) {
            XinydToastUtil.showMessage(activity, XinydUtils.getWords("Stored value failure") + ": " + result.getDebugMessage());
        }
    }
}
