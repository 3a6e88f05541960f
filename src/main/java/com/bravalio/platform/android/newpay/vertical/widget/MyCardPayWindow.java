/*
 * Builds a payment confirmation panel entirely in code and shows it as a panel window over the
 * activity. The panel shows the current balance and the amount still owed, and when that amount is
 * nonzero it asks for card details. The constructor works out both amounts first, and createWindow
 * reads them to fill the text and pick the form. Pressing pay puts the card details on the order,
 * sends it through PurchaseRequest.initialPayOrder and shows a PayResultWindow from the reply. On
 * a reply the new balance goes to this panel's labels and to the shared
 * PurchaseConstant.allVirBalance map, so other screens reading that map see it too.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.horizontal.PayResultWindow;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds one order's confirmation panel, and each instance builds its view at most once.
 * createWindow must run before any reply arrives, because updateUIAndVirAmount writes to the
 * labels it creates.
 */
public class MyCardPayWindow {
	private Activity mActivity;
	private View mWindow;
	/**
	 * The order being paid; the pay handler writes the card data onto it, and a successful reply
	 * adds the order number.
	 */
	private PayOrder payOrder;
	/**
	 * Built with the view in createWindow; it is shown before the request is sent and dismissed
	 * when the reply arrives.
	 */
	private Dialog loadingDialog;
	/**
	 * Picks the form. True gives a single card field whose text is sent as "serial_number". False
	 * gives card number and password fields, sent as "cardId" and "cardPwd".
	 */
	private boolean isOneCard = false;

	/**
	 * View id given to the back arrow so the back label can be placed RIGHT_OF it; it only has to
	 * be unique inside backLayout.
	 */
	private static final int BACK_IMAGE_ID = 1;

	private EditText cardNumInput;
	private EditText passwordInput;
	private TextView balanceTV;
	private TextView needAmountTV;

	/**
	 * Placeholder only; the constructor replaces it before any view reads it.
	 */
	private String mBalance = "0";
	/**
	 * Decimal text parsed with Double.parseDouble. Zero hides the card fields and skips attaching
	 * card data on pay.
	 */
	private String mNeedAmount;
	
	/**
	 * May be null. It is told when the back control is pressed and is handed on to the result
	 * window.
	 */
	private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;
	
	/**
	 * Amounts are computed here, before createWindow, because the layout depends on whether
	 * mNeedAmount parses to zero.
	 */
	public MyCardPayWindow(Activity activity, PayOrder payOrder, boolean isOneCard, VerticalPayWindow.OnControlWindowListener listener) {
		mActivity = activity;
		this.payOrder = payOrder;
		this.isOneCard = isOneCard;
		mOnControlWindowListener = listener;
		initBalanceAndNeedAmount();
	}
	
	/**
	 * Both values come from the order as it is when the panel is built. They change later only
	 * through updateUIAndVirAmount.
	 */
	private void initBalanceAndNeedAmount() {
		mNeedAmount = PurchaseUtils.calculateNeedAmount(payOrder);
		mBalance = PurchaseUtils.getVirtualAmount(payOrder);
	}

	/**
	 * Builds the view, or reuses the cached one, and adds it to the activity's window manager
	 * centred on screen, with its height set by its content. Any exception from building or adding
	 * the view is caught here, so nothing is shown in that case.
	 */
	public void showWindow() {
		try {
			View window = createWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity,970),
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			// The animation style is looked up by name in the configured resource package;
			// getIdentifier returns 0 when no style of that name exists.
			params.windowAnimations = mActivity.getResources().getIdentifier("window_show_style", "style", Constant.resPackageName);
			mActivity.getWindowManager().addView(
					window,
					params);
		} catch (Exception e) {
		}
	}

	/**
	 * Repeat calls return the same cached view, so the loading dialog, input fields and labels are
	 * created only once per instance.
	 */
	public View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity,970),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams navigationBarLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		navigationBarLp.setMargins(PurchaseUtils.getPXHeight(mActivity,40), PurchaseUtils.getPXWidth(mActivity,55), 0, 0);
		navigationBar.setLayoutParams(navigationBarLp);

		RelativeLayout backLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLayout.setLayoutParams(backLayoutLp);
		// Back closes this panel, then reports onOpened to the listener, if one is set.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeWindow();
				if (mOnControlWindowListener != null) { 
					mOnControlWindowListener.onOpened(); 
				}
			}
		});

		ImageView backImage = new ImageView(mActivity);
		RelativeLayout.LayoutParams backImageLp = new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,22), PurchaseUtils.getPXWidth(mActivity,32));
		backImageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backImage.setLayoutParams(backImageLp);
		backImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back"));
		backImage.setId(BACK_IMAGE_ID);

		TextView backText = new TextView(mActivity);
		RelativeLayout.LayoutParams backTextLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backTextLp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
		backTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity,16), 0, 0, 0);
		backText.setLayoutParams(backTextLp);
		backText.setText(PurchaseUtils.getWords("back_to_upper"));
		backText.setTextColor(Color.rgb(149, 149, 149));
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));

		backLayout.addView(backImage);
		backLayout.addView(backText);

		TextView selectPMText = new TextView(mActivity);
		RelativeLayout.LayoutParams selectPMTextLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		selectPMTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectPMText.setLayoutParams(selectPMTextLp);
		selectPMText.setText(PurchaseUtils.getWords("confirm_pay_info"));
		selectPMText.setTextColor(Color.rgb(27, 27, 27));
		selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));

		navigationBar.addView(backLayout);
		navigationBar.addView(selectPMText);

		LinearLayout balanceLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams balanceLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		balanceLp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,65), PurchaseUtils.getPXHeight(mActivity,75), 0);
		balanceLayout.setLayoutParams(balanceLp);

		TextView text1 = new TextView(mActivity);
		text1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		text1.setTextColor(Color.rgb(49, 49, 49));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		text1.setText(PurchaseUtils.getWords("current_balance"));

		// Kept in a field so updateUIAndVirAmount can replace the shown balance after a reply.
		balanceTV = new TextView(mActivity);
		balanceTV.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		balanceTV.setTextColor(Color.rgb(49, 49, 49));
		balanceTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		balanceTV.setText(mBalance);
		balanceTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		TextView currency1 = new TextView(mActivity);
		LinearLayout.LayoutParams currency1Lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		currency1Lp.setMargins(PurchaseUtils.getPXHeight(mActivity,10), 0, 0, 0);
		currency1.setLayoutParams(currency1Lp);
		currency1.setTextColor(Color.rgb(49, 49, 49));
		currency1.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		currency1.setText(payOrder.getCurrencyName());

		TextView text2 = new TextView(mActivity);
		LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		text2Lp.setMargins(PurchaseUtils.getPXHeight(mActivity,30), 0, 0, 0);
		text2.setLayoutParams(text2Lp);
		text2.setTextColor(Color.rgb(49, 49, 49));
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		text2.setText(PurchaseUtils.getWords("still_need_pay"));

		// Kept in a field, like balanceTV, so a reply can update the amount still owed.
		needAmountTV = new TextView(mActivity);
		needAmountTV.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		needAmountTV.setTextColor(Color.RED);
		needAmountTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		needAmountTV.setText(mNeedAmount);
		needAmountTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		TextView currency2 = new TextView(mActivity);
		LinearLayout.LayoutParams currency2Lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		currency2Lp.setMargins(PurchaseUtils.getPXHeight(mActivity,10), 0, 0, 0);
		currency2.setLayoutParams(currency2Lp);
		currency2.setTextColor(Color.rgb(49, 49, 49));
		currency2.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		currency2.setText(payOrder.getCurrencyName());

		balanceLayout.addView(text1);
		balanceLayout.addView(balanceTV);
		balanceLayout.addView(currency1);
		balanceLayout.addView(text2);
		balanceLayout.addView(needAmountTV);
		balanceLayout.addView(currency2);

		mainLayout.addView(navigationBar);
		mainLayout.addView(balanceLayout);

		// Any text that parses to zero, such as "0" or "0.00", leaves out all card inputs, and the
		// panel then holds only the amounts and the pay button.
		if (Double.parseDouble(mNeedAmount) != 0) {
			// Single-field form: one boxed input. passwordInput is not created in this branch, and
			// the pay handler does not read it here.
			if (isOneCard) {
				cardNumInput = new EditText(mActivity);
				LinearLayout.LayoutParams cardNumInputLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						PurchaseUtils.getPXWidth(mActivity,120));
				cardNumInputLp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,65), PurchaseUtils.getPXHeight(mActivity,75), 0);
				cardNumInput.setLayoutParams(cardNumInputLp);
				cardNumInput.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
				cardNumInput.setHint(PurchaseUtils.getWords("enter_mycard_number"));
				cardNumInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
				cardNumInput.setTextColor(Color.BLACK);
				cardNumInput.setSingleLine(true);
				cardNumInput.setPadding(PurchaseUtils.getPXHeight(mActivity,25), 0, PurchaseUtils.getPXHeight(mActivity,25), 0);
				mainLayout.addView(cardNumInput);
			} else {
				LinearLayout cardNumLL = new LinearLayout(mActivity);
				LinearLayout.LayoutParams cardNumLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				cardNumLp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,65), 0, 0);
				cardNumLL.setLayoutParams(cardNumLp);
				cardNumLL.setOrientation(LinearLayout.HORIZONTAL);
				cardNumLL.setGravity(Gravity.CENTER_VERTICAL);

				TextView cardNumText = new TextView(mActivity);
				cardNumText.setLayoutParams(new LinearLayout.LayoutParams(
						PurchaseUtils.getPXHeight(mActivity,200),
						LinearLayout.LayoutParams.WRAP_CONTENT));
				cardNumText.setText(PurchaseUtils.getWords("mycard_number"));
				cardNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
				cardNumText.setTextColor(Color.BLACK);
				cardNumText.setPadding(0, 0, 0, 0);

				cardNumInput = new EditText(mActivity);
				LinearLayout.LayoutParams cardNumInputLp = new LinearLayout.LayoutParams(
						PurchaseUtils.getPXHeight(mActivity,620),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				cardNumInput.setLayoutParams(cardNumInputLp);
				cardNumInput.setHint(PurchaseUtils.getWords("enter_mycard_number"));
				cardNumInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
				cardNumInput.setTextColor(Color.BLACK);
				cardNumInput.setSingleLine(true);
				cardNumInput.setBackground(null);
				cardNumInput.setPadding(0, 0, 0, 0);

				cardNumLL.addView(cardNumText);
				cardNumLL.addView(cardNumInput);

				LinearLayout passwordLL = new LinearLayout(mActivity);
				LinearLayout.LayoutParams passwordLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				passwordLp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,65), 0, 0);
				passwordLL.setLayoutParams(passwordLp);
				passwordLL.setOrientation(LinearLayout.HORIZONTAL);
				passwordLL.setGravity(Gravity.CENTER_VERTICAL);

				TextView passwordText = new TextView(mActivity);
				passwordText.setLayoutParams(new LinearLayout.LayoutParams(
						PurchaseUtils.getPXHeight(mActivity,200),
						LinearLayout.LayoutParams.WRAP_CONTENT));
				passwordText.setText(PurchaseUtils.getWords("mycard_password"));
				passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
				passwordText.setTextColor(Color.BLACK);
				passwordText.setPadding(0, 0, 0, 0);

				passwordInput = new EditText(mActivity);
				LinearLayout.LayoutParams passwordInputLp = new LinearLayout.LayoutParams(
						PurchaseUtils.getPXHeight(mActivity,620),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				passwordInput.setLayoutParams(passwordInputLp);
				passwordInput.setHint(PurchaseUtils.getWords("enter_mycard_password"));
				passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
				passwordInput.setTextColor(Color.BLACK);
				passwordInput.setSingleLine(true);
				passwordInput.setBackground(null);
				passwordInput.setPadding(0, 0, 0, 0);

				passwordLL.addView(passwordText);
				passwordLL.addView(passwordInput);

				mainLayout.addView(cardNumLL);
				mainLayout.addView(passwordLL);
			}
		}

		Button payBtn = new Button(mActivity);
		LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity,820),
				PurchaseUtils.getPXWidth(mActivity,125));
		payBtnLP.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,65), 0, PurchaseUtils.getPXWidth(mActivity,65));
		payBtn.setLayoutParams(payBtnLP);
		payBtn.setPadding(0, 0, 0, 0);
		payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
		payBtn.setText(PurchaseUtils.getWords("confirm_and_pay"));
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));
		payBtn.setTextColor(Color.WHITE);
		// Validates the inputs, attaches them to the order as JSON, then sends the order. An empty
		// field shows a toast and returns before anything is sent or the dialog is shown.
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Checked again at click time, so each branch reads only the fields built when
					// createWindow saw a nonzero amount.
					if (Double.parseDouble(mNeedAmount) != 0) {
						JSONObject json = new JSONObject();
						if (isOneCard) {
							String cardNum = cardNumInput.getText().toString();
							if (TextUtils.isEmpty(cardNum)) {
								XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("my_card_number_not_empty"));
								return;
							}
							json.put("serial_number", cardNum);
						} else {
							String cardNum = cardNumInput.getText().toString();
							String pwContent = passwordInput.getText().toString();
							if (TextUtils.isEmpty(cardNum)) {
								XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("my_card_number_not_empty"));
								return;
							}
							if (TextUtils.isEmpty(pwContent)) {
								XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("my_card_password_not_empty"));
								return;
							}
							json.put("cardId", cardNum);
							json.put("cardPwd", pwContent);
						}
						// The JSON text is stored on the order, so it goes out with the
						// initialPayOrder call below.
						payOrder.setPayMethodData(json.toString());
					}

					// Show only if hidden, so repeated taps do not show the dialog again.
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					}

					PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
						@Override
						public void onComplete(String res) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							
							try {
								JSONObject json = new JSONObject(res);
								// A missing error_code reads as -1, so only an explicit 0 counts
								// as success.
								int errorCode = json.optInt("error_code", -1);
								final String errorMsg = json.optString("error_msg", "");
								JSONObject data = json.optJSONObject("data");
								// With no data object there is no balance to apply, so only a
								// failure window with the server message is shown, and no listener
								// is passed on.
								if (data == null) {
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											new PayResultWindow(mActivity, errorMsg, 
													false, null).showWindow();
										}
									});
									return;
								}
								// A missing amount reads as "0", which the update below shows as
								// the new balance.
								final String virtualAmount = data.optString("virtual_amount", "0");
								final String orderSn = data.optString("order_sn", "");
								// UI work is posted with runOnUiThread because the views may only
								// be touched on the UI thread.
								if (errorCode == 0) {
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											
											// A non-empty order number is saved on the order and
											// recorded by ExtraOrderDBManager before the result is
											// shown.
											if (!TextUtils.isEmpty(orderSn)) {
												payOrder.setOrderSn(orderSn);
												ExtraOrderDBManager.insertExtraOrder(orderSn);
											}
											updateUIAndVirAmount(payOrder, virtualAmount);
											// On success this panel closes and the result window
											// gets the listener; on error below the panel stays
											// open behind the failure window.
											removeWindow();
											new PayResultWindow(mActivity, "", 
													true, mOnControlWindowListener).showWindow();
										}
									});
								} else {
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											updateUIAndVirAmount(payOrder, virtualAmount);
											new PayResultWindow(mActivity, errorMsg, 
													false, mOnControlWindowListener).showWindow();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								XinydToastUtil.showMessage(mActivity, e.getMessage(), Toast.LENGTH_LONG);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mainLayout.addView(payBtn);
		mWindow = mainLayout;
		return mWindow;
	}

	/**
	 * Removal is posted to the UI thread, so callers on other threads, such as the request
	 * callback, can use it. It does nothing if the view was never built.
	 */
	public void removeWindow() {
		if (mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.getWindowManager().removeView(mWindow);
				}
			});
		}
	}

	/**
	 * Recomputes the amount still owed as the order's pay amount minus the new balance. For
	 * example, a pay amount of "100" and a virtual amount of "30" give 100.0 - 30.0, so the label
	 * shows "70.0". Both strings must parse as doubles. It then copies the balance into the shared
	 * virtual-balance cache.
	 */
	private void updateUIAndVirAmount(PayOrder payOrder, String virtualAmount) {
        mBalance=virtualAmount;
        mNeedAmount=String.valueOf(Double
                .parseDouble(payOrder.getPayAmount())
                - Double.parseDouble(mBalance));

        balanceTV.setText(mBalance);
        needAmountTV.setText(String.valueOf(mNeedAmount));
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		// The cache is keyed by the payment method's unique id; when no entry exists, only this
		// panel's labels change.
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if (vb != null) {
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			// The loop does not stop at the first match, so every currency entry with the order's
			// currency id gets the new balance text.
			for (int i = 0; i < currencyList.size(); i++) {
				Currency currency = currencyList.get(i);
				if (payOrder.getCurrencyId().equals(currency.getCurrencyId())) {
					currency.setCurrencyCount(mBalance);
				}
			}
		}
	}
}
