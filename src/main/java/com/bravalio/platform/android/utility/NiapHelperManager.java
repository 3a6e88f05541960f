/*
 * Keeps one process-wide NIAPHelper, rebuilt whenever a different Activity asks for it, and hands
 * it back through a callback once it is initialized. When initialization finishes, the static init
 * listener first starts fetching purchases the user still owns, then reports completion. Each
 * fetched purchase with a valid signature is consumed. All state is static, and every
 * getNIAPHelper call overwrites the single mInitFinishListener slot, so only the latest caller
 * hears the outcome of a pending initialization.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.util.Base64;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.bravalio.platform.android.Constant;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class NiapHelperManager {

    /**
     * Shared helper and the Activity it was built for; getNIAPHelper compares the Activity by
     * reference.
     */
    private static NIAPHelper mNiapHelper = null;
    private static Activity mActivity = null;
    /**
     * The static init callbacks read this field when they fire, so they notify the listener stored
     * at that moment, not the one stored when initialize was called.
     */
    private static InitFinishListener mInitFinishListener = null;

    public interface InitFinishListener {
        public void onComplete(NIAPHelper niapHelper);
        public void onFailed(NIAPHelperErrorType errorType, String message);
    }

    private static NIAPHelper.ConsumeListener consumeListener = null;
	private static NIAPHelper.GetPurchasesListener getPurchasesListener = null;
	private static NIAPHelper.OnInitializeFinishedListener onInitializeFinishedListener = null;

    private NiapHelperManager() {}

    /**
     * With the same Activity and an initialized helper, onComplete runs synchronously on the
     * caller's thread. With a new Activity, the old helper is replaced by one built with
     * Constant.naverBase64PublicKey, and initialize reports later through
     * onInitializeFinishedListener.
     */
    public static void getNIAPHelper(Activity activity, InitFinishListener initFinishListener) {

		mInitFinishListener = initFinishListener;

        if (mNiapHelper == null || mActivity != activity) {
            //start NiapHelper
            mNiapHelper = new NIAPHelper(activity, Constant.naverBase64PublicKey);
            mActivity = activity;
        }

        if(mNiapHelper.isInitialized()){
            if (mInitFinishListener != null) {
                mInitFinishListener.onComplete(mNiapHelper);
            }
        } else {
			if (mNiapHelper == null) {
				if (mInitFinishListener != null) {
					mInitFinishListener.onFailed(NIAPHelperErrorType.ALREADY_TERMINATED, "niapHelper is null");
				}
			} else {
				mNiapHelper.initialize(onInitializeFinishedListener);
			}
        }

    }

	/**
	 * Same SHA1withRSA check as the fragment's, but null inputs and malformed Base64, which makes
	 * Base64.decode throw IllegalArgumentException, both return false.
	 */
	private static boolean isValidSignature(String signature, String purchaseData) {
		if (signature == null || purchaseData == null) {
			return false;
		}
		try {
			byte[] decodedKey = Base64.decode(Constant.naverBase64PublicKey, 0);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature, 0));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	static {
        /*consume listener*/
        consumeListener = new NIAPHelper.ConsumeListener() {

			@Override
			public void onFail(NIAPHelperErrorType errorType) {
				XinydUtils.logE("consume error.");
				if (errorType == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
					XinydUtils.logE("product not owned");
				} else {
					XinydUtils.logE("consume failed."+errorType.getErrorDetails());
				}
			}

			@Override
			public void onSuccess(Purchase purchase) {
				XinydUtils.logE("consume success. purchase info:"+purchase.getOriginalPurchaseAsJsonText());
				purchase.getProductCode().equals("SKU");
			}
		};

		// Used only after a successful initialization: each owned purchase whose signature
		// verifies is consumed; the rest are logged and left unconsumed.
		getPurchasesListener = new NIAPHelper.GetPurchasesListener() {
			@Override
			public void onFail(NIAPHelperErrorType errorType) {
				if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR)
				{
					XinydUtils.logE("get purchases failed with signature verification error.");
				}
				else if (errorType == NIAPHelperErrorType.USER_NOT_LOGGED_IN)
				{
					XinydUtils.logE("get purchases failed beacuse user not logged in.");
				}
				else
				{
					XinydUtils.logE("get purchases failed."+errorType.getErrorDetails());
				}
			}

			@Override
			public void onSuccess(List<Purchase> purchaseList) {
				if (mNiapHelper != null) {
					XinydUtils.logE("get purchases success. "+purchaseList.size()+" purchases");
					for (Purchase purchase : purchaseList) {
						XinydUtils.logE("find purchases:"+purchase.getOriginalPurchaseAsJsonText());
						if (isValidSignature(purchase.getSignature(), purchase.getOriginalPurchaseAsJsonText())) {
							mNiapHelper.consumeAsync(purchase, consumeListener);
						} else {
							XinydUtils.logE("purchase signature verification failed.");
						}
					}
				}
			}

		};

		onInitializeFinishedListener = new NIAPHelper.OnInitializeFinishedListener() {
			@Override
			public void onFail(NIAPHelperErrorType errorType)
			{
				XinydUtils.logE("NIAPHelper init failed:"+errorType.getErrorDetails());
				if (mInitFinishListener != null) {
					mInitFinishListener.onFailed(errorType, errorType.getErrorDetails());
				}
			}

			@Override
			public void onSuccess()
			{
				/*
				 * Consume any purchases still owned, then report completion.
				 */
				if (mNiapHelper == null) {
					if (mInitFinishListener != null) {
						mInitFinishListener.onFailed(NIAPHelperErrorType.ALREADY_TERMINATED, "niapHelper is null");
					}
				} else {
					// The purchase query is started but not awaited, so onComplete can be reported
					// while leftover purchases are still being consumed.
					mNiapHelper.getPurchasesAsync(getPurchasesListener);
					if (mInitFinishListener != null) {
						mInitFinishListener.onComplete(mNiapHelper);
					}
				}
			}
		};

    }

}
