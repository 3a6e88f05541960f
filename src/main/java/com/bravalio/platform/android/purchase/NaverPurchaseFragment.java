/*
 * Runs a Naver in-app purchase for one Goods item. createOrder starts getting the shared
 * NIAPHelper from NiapHelperManager, then hands order creation to the base class. handleOrder
 * takes the server's order response, looks up product details for the code in goods.getExtra(),
 * then requests payment with that code and the order_sn. A successful payment is consumed only
 * after its signature checks out against Constant.naverBase64PublicKey. Several asynchronous
 * callbacks read and overwrite mNiapHelper, so the steps run as a chain: initialize, fetch
 * details, request payment, verify, consume.
 */
package com.bravalio.platform.android.purchase;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;

import com.naver.android.appstore.iap.AppstoreSecurity;
import com.naver.android.appstore.iap.InvalidProduct;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Purchase;
import com.naver.android.appstore.iap.util.AppstoreInstaller;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.NiapHelperManager;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NaverPurchaseFragment extends PaymentBaseFragment {
	
	/**
	 * Cached helper, set by whichever init completion callback fires last; it may still be null or
	 * uninitialized when handleOrder runs, which is why handleOrder checks it again before each
	 * use.
	 */
	private NIAPHelper mNiapHelper = null;
	
	/**
	 * handleOrder rebuilds these listeners on each call, so each order's callbacks capture that
	 * order's Goods and order number.
	 */
	private NIAPHelper.ConsumeListener consumeListener = null;
	private NIAPHelper.GetPurchasesListener getPurchasesListener = null;
	private NIAPHelper.GetProductDetailsListener getProductDetailsListener = null;
	private NIAPHelper.RequestPaymentListener requestPaymentListener = null;

	/**
	 * One dialog shared by every error message; see showErrorDialog for how it is reused.
	 */
	private AlertDialog errorDialog = null;

	/**
	 * Class.forName throws ClassNotFoundException when the Naver IAP library is not on the
	 * classpath, so building this fragment fails at once rather than at the first helper call.
	 */
	public NaverPurchaseFragment() throws ClassNotFoundException {
		Class.forName("com.naver.android.appstore.iap.NIAPHelper");
	}
	
	/**
	 * Runs the same library probe after passing the goods list and tips to the base class.
	 */
	public NaverPurchaseFragment(ArrayList<Goods> goodsList, String tips) throws ClassNotFoundException {
		super(goodsList, tips);
		Class.forName("com.naver.android.appstore.iap.NIAPHelper");
	}

	/**
	 * Helper setup is started but not awaited: getNIAPHelper reports at once only when its helper
	 * is already initialized, otherwise later. So mNiapHelper may still be null when handleOrder
	 * begins. When the store needs installing or updating, the installer is launched only if the
	 * store is missing; an outdated store is only logged.
	 */
	@Override
	public String createOrder(Goods goods) throws IOException {

		NiapHelperManager.InitFinishListener initFinishListener = new NiapHelperManager.InitFinishListener() {
			@Override
			public void onFailed(NIAPHelperErrorType errorType, String message) {
				if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
					boolean isAppStoreInstalled = AppstoreInstaller.isAppStoreInstalled(Constant.purchaseActivity);
					XinydUtils.logE("is installed naver app store? "+isAppStoreInstalled);
					if(!isAppStoreInstalled) {
						AppstoreInstaller.updateOrInstall(Constant.purchaseActivity);
					}
				}
			}

			@Override
			public void onComplete(NIAPHelper niapHelper) {
				mNiapHelper = niapHelper;
			}
		};
		NiapHelperManager.getNIAPHelper(getActivity(), initFinishListener);

		return super.createOrder(goods);
	}

	@Override
	public void handleOrder(String res, final Goods goods) {

		/*consume listener*/
		consumeListener = new NIAPHelper.ConsumeListener() {
			@Override
			public void onFail(NIAPHelperErrorType errorType) {
				XinydUtils.logE("consume error.");
				if (errorType == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
					XinydUtils.logE("product not owned");
					showErrorDialog(errorType.getErrorDetails());
				} else {
					XinydUtils.logE("consume failed."+errorType.getErrorDetails());
					showErrorDialog(errorType.getErrorDetails());
				}
			}

			@Override
			public void onSuccess(Purchase purchase) {
				XinydUtils.logE("consume success."+purchase.getOriginalPurchaseAsJsonText());
				purchase.getProductCode().equals("SKU");
			}
		};

		/* request payment listener */
		requestPaymentListener = new NIAPHelper.RequestPaymentListener() {
			@Override
			public void onFail(NIAPHelperErrorType errorType) {
				XinydUtils.logE("request payment failed");
				if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
					XinydUtils.logE("signature verification error");
					showErrorDialog(errorType.getErrorDetails());
				} else if (errorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
					XinydUtils.logE("purchase process not worked");
					showErrorDialog(errorType.getErrorDetails());
				} else if (errorType == NIAPHelperErrorType.NETWORK_ERROR) {
					XinydUtils.logE("net work error");
					showErrorDialog(errorType.getErrorDetails());
				} else if (errorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
					XinydUtils.logE("product already owned");
					mNiapHelper.getPurchasesAsync(getPurchasesListener);
				} else if (errorType == NIAPHelperErrorType.NOT_INITIALIZED) {

				} else {
					XinydUtils.logE("purchase error:"+errorType.getErrorDetails());
					showErrorDialog(errorType.getErrorDetails());
				}
			}

			@Override
			public void onSuccess(Purchase purchase) {
				XinydUtils.logE("request payment success");
				if (mNiapHelper == null) {
					XinydUtils.logE("niapHeler is null");
				} else {
					// Consumption only follows a signature that verifies; a mismatch leaves the
					// purchase unconsumed and shows a localized failure message.
					if (isValidSignature(purchase.getSignature(), purchase.getOriginalPurchaseAsJsonText())) {
						mNiapHelper.consumeAsync(purchase, consumeListener);
					} else { // 验证签名失败
						XinydUtils.logE("验证签名失败");
						showErrorDialog(XinydUtils.getWords("Stored value failure"));
					}
				}
			}

			@Override
			public void onCancel() {
				XinydUtils.logE("purchase cancel");
			}

		};

		/*get product list*/
		String order_sn = "";
		// A malformed res or a missing order_sn key lands in the catch, leaving order_sn as the
		// empty string for the rest of the flow.
		try{
			JSONObject json = new JSONObject(res);
			order_sn = json.getString("order_sn");
		}catch(JSONException e){
			e.printStackTrace();
		}

		// Copied into a final local so the anonymous listeners below can capture it.
		final String finalOrderSn = order_sn;
		XinydUtils.logE("start payment:"+order_sn+" goods info:"+goods.toString());
		XinydUtils.logE("requestPaymentListener is"+(requestPaymentListener==null?"":" not null."));
		getProductDetailsListener = new NIAPHelper.GetProductDetailsListener() {
			@Override
			public void onFail(NIAPHelperErrorType errorType) {
				XinydUtils.logE("get product details failed." + errorType.getErrorDetails());
			}

			@Override
			public void onSuccess(List<Product> productList, List<InvalidProduct> invalidProductList) {
				XinydUtils.logE("product list: valid "+productList.size()+", invalid "+invalidProductList.size());

				// An empty valid list means the store does not know the code from
				// goods.getExtra(), so no payment is attempted and the user sees no dialog.
				if (productList.size() == 0) {
					XinydUtils.logE("no such naver product id.");
				} else {
					// If no helper has been delivered yet, payment is requested from the init
					// completion callback instead of directly.
					if (mNiapHelper == null) {
						NiapHelperManager.getNIAPHelper(Constant.purchaseActivity, new NiapHelperManager.InitFinishListener() {
							@Override
							public void onFailed(NIAPHelperErrorType errorType, String message) {
								XinydUtils.logE("init failed:"+message);
								showErrorDialog(errorType.getErrorDetails());
							}

							@Override
							public void onComplete(NIAPHelper niapHelper) {
								mNiapHelper = niapHelper;
								mNiapHelper.requestPayment(getActivity(), goods.getExtra(), finalOrderSn, 23333, requestPaymentListener);
							}
						});
					} else {
						mNiapHelper.requestPayment(getActivity(), goods.getExtra(), finalOrderSn, 23333, requestPaymentListener);
					}
				}

			}
		};

		// Product details are queried for the single code held in goods.getExtra().
		ArrayList<String> codeList = new ArrayList<String>();
		codeList.add(goods.getExtra());

		// NiapHelperManager keeps only the latest InitFinishListener, so this call replaces the
		// one registered in createOrder. Whichever init completes next then triggers the details
		// query.
		if (mNiapHelper == null || !mNiapHelper.isInitialized()) {
			NiapHelperManager.getNIAPHelper(Constant.purchaseActivity, new NiapHelperManager.InitFinishListener() {
				@Override
				public void onFailed(NIAPHelperErrorType errorType, String message) {
					XinydUtils.logE("init failed:" + message);
					showErrorDialog(errorType.getErrorDetails());
				}

				@Override
				public void onComplete(NIAPHelper niapHelper) {
					mNiapHelper = niapHelper;
					mNiapHelper.getProductDetailsAsync(codeList, getProductDetailsListener);
				}
			});
		} else {
			mNiapHelper.getProductDetailsAsync(codeList, getProductDetailsListener);
		}
	}

	/**
	 * Decodes the Base64 key as X.509 bytes and builds an RSA public key. If the key factory
	 * throws, the exception is logged and null is returned.
	 */
	private PublicKey generatePublicKey(String key) {
		byte[] decodedKey = Base64.decode(key, 0);

		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);
		PublicKey publicKey = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = keyFactory.generatePublic(x509KeySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return publicKey;
	}

	/**
	 * Checks a SHA1withRSA signature over the raw purchase JSON text, using the key from
	 * generatePublicKey and the Base64-decoded signature. Any algorithm, key or signature
	 * exception is logged and leaves result false, so only a successful verify() returns true.
	 */
	private boolean isValidSignature(String signature, String purchaseData) {

		boolean result = false;

		AppstoreSecurity.verify(Constant.naverBase64PublicKey, purchaseData, signature);

		PublicKey publicKey = generatePublicKey(Constant.naverBase64PublicKey);
		try{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(purchaseData.getBytes());

			byte[] decodeSignature = (Base64.decode(signature, 0));
			result = sig.verify(decodeSignature);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A null or empty message dismisses the dialog if it is showing. Otherwise the dialog is
	 * created on first use against Constant.purchaseActivity, or has its message replaced, and is
	 * shown only if not already visible. Repeated errors therefore update one dialog instead of
	 * stacking several.
	 */
	private void showErrorDialog(String message) {
		if (TextUtils.isEmpty(message)) {
			if (errorDialog != null) {
				if (errorDialog.isShowing()) {
					errorDialog.dismiss();
				}
			}
		} else {
			if (errorDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Constant.purchaseActivity);
				builder.setPositiveButton(XinydUtils.getWords("ok"), null).setMessage(message);
				errorDialog = builder.create();
			} else {
				errorDialog.setMessage(message);
			}

			if (!errorDialog.isShowing()) {
				errorDialog.show();
			}
		}
	}

}
