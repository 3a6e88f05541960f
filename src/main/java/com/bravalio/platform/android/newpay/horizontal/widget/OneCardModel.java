/*
 * Builds a payment panel that draws first on a stored virtual-currency balance. It shows the
 * balance of the selected currency, the amount still owed, a card-serial field and a pay button.
 * The constructor parses the amount, then initData looks up the balance in the shared
 * PurchaseConstant.allVirBalance map and sets mBalance, mNeedAmount and virIsEnough; only then
 * does initView build the views, which read those fields. changeCurrency reruns the lookup and
 * rewrites the stored views, so it needs initView to have run. The pay button sends a PayOrder
 * through PurchaseRequest.initialPayOrder, and the reply updates the balance through
 * updateUIAndVirAmount before a PayResultWindow shows the outcome.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.platform.android.newpay.horizontal.PayResultWindow;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.newpay.request.PurchaseRequest.OnInitialPayOrderListener;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class OneCardModel {
	private View mView;
	private Activity mActivity;
	private PayMethod mPayMethod;
	private String mCurrencyName;
	private String mCurrencyId;
	private String mPayAmount;
	private String mServerId;
	private String mGiftbagId;
	
	/**
	 * Kept as the raw count string from the Currency entry and shown as is; it stays "0" when no
	 * entry matches the selected currency.
	 */
	private String mBalance = "0";
	/**
	 * Amount still owed after the balance is used; exactly 0 means the balance covers the price,
	 * which the click handler turns into useVirtual "1".
	 */
	private double mNeedAmount = 0;
	private TextView balance, currency1, needAmount, currency2;
	private EditText account;
	/**
	 * False until initData finds a balance entry for this payment method, so without one the card
	 * field is shown.
	 */
	private boolean virIsEnough = false;
	/**
	 * Created once in initView; it is shown while the order request is pending and dismissed in
	 * the response callback.
	 */
	private Dialog loadingDialog;

	/**
	 * 
	 * @param activity activity
	 * @param payMethod 支付方式结构体
	 * @param currencyId 选中的虚拟币id
	 * @param currencyName 选中的虚拟币名称
	 * @param payAmount 支付金额
	 * @param serverId 服务器id
	 * @param giftbagId 商品id
	 */
	public OneCardModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount, String serverId, String giftbagId) {
		this.mActivity = activity;
		this.mPayMethod = payMethod;
		this.mCurrencyId = currencyId;
		this.mCurrencyName = currencyName;
		this.mPayAmount = payAmount;
		this.mServerId = serverId;
		this.mGiftbagId = giftbagId;
		// Throws NumberFormatException on a non-numeric amount. The full amount is the default
		// need, and it stands when initData finds no matching currency.
		this.mNeedAmount = Double.parseDouble(payAmount);
		// initData must run before initView, because the views copy mBalance, mNeedAmount and
		// virIsEnough when they are built.
		initData(payMethod, currencyName, payAmount);
		initView();
	}
	
	/**
	 * Finds the VirtualBalance for the method's paymentUniqueId and takes the first currency whose
	 * name matches. Example: balance 30 and payAmount 100 give a need of 70.0; balance 150 gives
	 * 0. If nothing matches, mBalance and mNeedAmount keep the values the caller set.
	 */
	private void initData(PayMethod payMethod, String selectedCurrencyName, String payAmount) {
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if (vb != null) {
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			for (int i=0; i<currencyList.size(); i++) {
				Currency currency = currencyList.get(i);
				// Matched by name, not by currency id; a null selected name would throw here.
				if (!selectedCurrencyName.equals(currency.getCurrencyName())) {
					continue;
				}
				mBalance = currency.getCurrencyCount();
				if (Double.parseDouble(mBalance) >= Double.parseDouble(payAmount)) {
					mNeedAmount = 0;
				} else {
					mNeedAmount = Double.parseDouble(payAmount) - Double.parseDouble(mBalance);
				}
				// Only the first currency with this name is used.
				break;
			}
			
			// Decides whether the card-number field shows; changeCurrency reads it again.
			virIsEnough = mNeedAmount == 0;

		}
	}
	
	/**
	 * Built only once, guarded by mView being null. A vertical layout holds a scroll area sized
	 * 1080x470 in PurchaseUtils design units, with the pay button under it.
	 */
	private void initView() {
		if (mView == null) {
			this.loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
			LinearLayout mainLL = new LinearLayout(mActivity);				//main
			mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mainLL.setBackgroundColor(Color.WHITE);
			mainLL.setOrientation(LinearLayout.VERTICAL);
			
			ScrollView payMethodSV = new ScrollView(mActivity);				//pay method
			LayoutParams payMethodSVLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 470));
			payMethodSV.setLayoutParams(payMethodSVLp);
			payMethodSV.setHorizontalScrollBarEnabled(false);

			LinearLayout main = new LinearLayout(mActivity);				//main
			main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			main.setBackgroundColor(Color.WHITE);
			main.setOrientation(LinearLayout.VERTICAL);

			LinearLayout balanceLL = new LinearLayout(mActivity);			//balance
			balanceLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			balanceLL.setOrientation(LinearLayout.HORIZONTAL);

			TextView text1 = new TextView(mActivity);
			text1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text1.setTextColor(Color.rgb(49, 49, 49));
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			text1.setText(PurchaseUtils.getWords("current_balance"));
			
			// balance, currency1, needAmount and currency2 are fields so that changeCurrency and
			// updateUIAndVirAmount can rewrite their text later.
			balance = new TextView(mActivity);
			balance.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			balance.setTextColor(Color.rgb(49, 49, 49));
			balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			balance.setText(mBalance);
			balance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			currency1 = new TextView(mActivity);
			LayoutParams currency1Lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currency1Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
			currency1.setLayoutParams(currency1Lp);
			currency1.setTextColor(Color.rgb(49, 49, 49));
			currency1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			currency1.setText(mCurrencyName);
			
			TextView text2 = new TextView(mActivity);
			LayoutParams text2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), 0, 0, 0);
			text2.setLayoutParams(text2Lp);
			text2.setTextColor(Color.rgb(49, 49, 49));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			text2.setText(PurchaseUtils.getWords("still_need_pay"));
			
			needAmount = new TextView(mActivity);
			needAmount.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			needAmount.setTextColor(Color.RED);
			needAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			// String.valueOf on a double shows 70 as "70.0" and a covered price as "0.0".
			needAmount.setText(String.valueOf(mNeedAmount));
			needAmount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			currency2 = new TextView(mActivity);
			LayoutParams currency2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currency2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
			currency2.setLayoutParams(currency2Lp);
			currency2.setTextColor(Color.rgb(49, 49, 49));
			currency2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			currency2.setText(mCurrencyName);
			
			balanceLL.addView(text1);
			balanceLL.addView(balance);
			balanceLL.addView(currency1);
			balanceLL.addView(text2);
			balanceLL.addView(needAmount);
			balanceLL.addView(currency2);
			
			account = new EditText(mActivity);			//account
			LayoutParams accountLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 120));
			accountLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			account.setLayoutParams(accountLp);
			account.setBackgroundColor(Color.TRANSPARENT);
			// This drawable becomes the field's background and replaces the transparent color set
			// just before.
			account.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			account.setHint(PurchaseUtils.getWords("enter_mycard_number"));
			account.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			account.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			account.setSingleLine(true);
			
			TextView textTip = new TextView(mActivity);
			LayoutParams textTipLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textTipLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			textTip.setLayoutParams(textTipLp);
			textTip.setTextColor(Color.rgb(240, 167, 9));
			textTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
			tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXHeight(mActivity, 40));
			textTip.setCompoundDrawables(tip, null, null, null);
			textTip.setText(PurchaseUtils.getWords("common_text2"));
			textTip.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
			
			TextView tipContent = new TextView(mActivity);
			// Reuses textTipLp, so the tip body gets the same 25-unit top margin as the heading.
			tipContent.setLayoutParams(textTipLp);
			tipContent.setTextColor(Color.rgb(150, 150, 150));
			tipContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			tipContent.setText(PurchaseUtils.getWords("one_card_tip"));
			
			main.addView(balanceLL);
			// The card field shows only when the balance is short. The click handler reads it
			// under the same condition.
			main.addView(account);
			account.setVisibility(virIsEnough ? View.GONE : View.VISIBLE);
			main.addView(textTip);
			main.addView(tipContent);
			payMethodSV.addView(main);
			
			Button pay = new Button(mActivity);					//pay bt
			LayoutParams payLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
			payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
			pay.setLayoutParams(payLp);
			pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
			pay.setText(PurchaseUtils.getWords("recharge"));
			pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
			pay.setTextColor(Color.WHITE);
			pay.setPadding(0, 0, 0, 0);
			pay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// A fresh PayOrder is built on every click from the current fields, so it
						// reflects the latest changeCurrency call.
						final PayOrder payOrder = new PayOrder();
						payOrder.setPayMethod(mPayMethod);
						payOrder.setServerId(mServerId);
						payOrder.setGiftbagId(mGiftbagId);
						// Example: need 0.0 sends "1"; any remaining need, such as 70.0, sends
						// "0".
						payOrder.setUseVirtual(mNeedAmount == 0 ? "1" : "0");
						payOrder.setPayAmount(mPayAmount);
						payOrder.setCurrencyId(mCurrencyId);
						payOrder.setCurrencyName(mCurrencyName);
						// An empty card number shows a toast and returns before the dialog is
						// shown or any request is sent.
						if (!virIsEnough) {
							String cardNum = account.getText().toString();
							if (TextUtils.isEmpty(cardNum)) {
								XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("my_card_number_not_empty"));
								return;
							}
							JSONObject json = new JSONObject();
							// The serial travels as a JSON string in payMethodData, of the form
							// {"serial_number":"<input>"}.
							json.put("serial_number", cardNum);
							payOrder.setPayMethodData(json.toString());
						}
						if (loadingDialog != null && !loadingDialog.isShowing()) {
							loadingDialog.show();
						}
						// The listener receives the raw response text. A missing error_code reads
						// as -1 and so is treated as a failure.
						PurchaseRequest.initialPayOrder(payOrder, new OnInitialPayOrderListener() {
							
							@Override
							public void onComplete(String res) {
								try {
									JSONObject json = new JSONObject(res);
									int errorCode = json.optInt("error_code", -1);
									final String errorMsg = json.optString("error_msg", "");
									JSONObject data = json.optJSONObject("data");
									// Without a data object there is no balance to apply: the
									// dialog is closed, a failure window shows error_msg, and the
									// panel stays open.
									if (data == null) {
										if (loadingDialog != null && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										mView.post(new Runnable() {
											
											@Override
											public void run() {
												new PayResultWindow(mActivity, errorMsg, false, null).showWindow();
											}
										});
										return ;
									}
									// A missing virtual_amount defaults to "0", which
									// updateUIAndVirAmount then stores as the new balance.
									final String virtualAmount = data.optString("virtual_amount", "0");
									final String orderSn = data.optString("order_sn", "");
									if (errorCode == 0) {
										mActivity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												// The order number is set and recorded in
												// ExtraOrderDBManager only when the server returned
												// a non-empty one.
												if (!TextUtils.isEmpty(orderSn)) {
													payOrder.setOrderSn(orderSn);
													ExtraOrderDBManager.insertExtraOrder(orderSn);
												}
												updateUIAndVirAmount(payOrder, virtualAmount);
												// Removes the window that holds this panel's root
												// view, then shows the success window.
												mActivity.getWindowManager().removeView(mView.getRootView());
												new PayResultWindow(mActivity, "", true, null).showWindow();
											}
										});
									} else {
										// When error_code is non-zero, the server's balance is
										// still applied, a failure window is shown, and the panel
										// stays open for another try.
										mView.post(new Runnable() {
											
											@Override
											public void run() {
												updateUIAndVirAmount(payOrder, virtualAmount);
												new PayResultWindow(mActivity, errorMsg, false, null).showWindow();
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
									XinydToastUtil.showMessage(mActivity, e.getMessage(), Toast.LENGTH_LONG);
								}
								// Runs on both the success and failure paths right after the UI
								// runnables are queued, so the dialog closes without waiting for
								// them.
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});			
			
			mainLL.addView(payMethodSV);
			mainLL.addView(pay);
			// Assigned last; a non-null mView marks the view as built.
			mView = mainLL;
		}
	}
	
	//切换币种
	public void changeCurrency(PayMethod payMethod, String currencyId, String selectedCurrencyName, String payAmount) {
		// Resets the balance and the need to the full amount before initData, so a currency with no
		// balance entry shows no balance and the whole amount owed.
		this.mCurrencyId = currencyId;
		// Relies on initView having run, since it writes to account, balance, currency1,
		// needAmount and currency2. Example: switching to a currency with balance 40 for payAmount
		// 100 shows 40 and 70.0.
		this.mCurrencyName = selectedCurrencyName;
		this.mPayAmount = payAmount;
		mBalance = "0";
		mNeedAmount = Double.parseDouble(payAmount);
		initData(payMethod, selectedCurrencyName, payAmount);
		// Recomputed the same way as in initView, so the card field hides once the new currency's
		// balance covers the amount.
		account.setVisibility(virIsEnough ? View.GONE : View.VISIBLE);
		this.balance.setText(mBalance);
		this.currency1.setText(mCurrencyName);
		this.needAmount.setText(String.valueOf(mNeedAmount));
		this.currency2.setText(mCurrencyName);
	}
	
	/**
	 * 获取view
	 * @return mView
	 */
	public View getView() {
		// Returns the one view built in the constructor on every call.
		return this.mView;
	}
	
	/**
	 * Takes the server's virtual_amount as the new balance and recomputes what is owed. Example:
	 * pay 100, virtual_amount 40 gives 60.0, and 120 gives 0.0. It also writes the balance back to every currency
	 * with this name in the shared PurchaseConstant.allVirBalance, so later lookups see the new
	 * count.
	 */
	private void updateUIAndVirAmount(PayOrder payOrder, String virtualAmount) {
		mBalance = virtualAmount;
		// Math.max keeps the need at 0 when the balance exceeds the price, never negative.
		mNeedAmount = Math.max(0, Double.parseDouble(payOrder.getPayAmount()) - Double.parseDouble(mBalance));
		balance.setText(mBalance);
		needAmount.setText(String.valueOf(mNeedAmount));
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if (vb != null) {
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			for (int i=0; i<currencyList.size(); i++) {
				Currency currency = currencyList.get(i);
				// Unlike initData, this does not stop at the first match; every currency with this
				// name gets the new count.
				if (mCurrencyName.equals(currency.getCurrencyName())) {
					currency.setCurrencyCount(mBalance);
				}
			}
		}
	}
}
