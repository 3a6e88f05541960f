/*
 * Builds a floating panel, added directly to the activity's WindowManager, that shows bank
 * transfer details for a pay order and lets the user ask for an invoice before returning.
 * createWindow builds the whole view tree in code once and caches it in mWindow. showWindow adds
 * that view centered on screen, and removeWindow detaches it on the UI thread. The invoice
 * checkbox keeps needInvoice, the visibility of the name, address and zip form, and the button
 * label in step. The button then either closes at once, or checks the three fields, sends an
 * Invoice through PurchaseRequest.recordInvoiceInfo and closes only when that succeeds.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Invoice;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.newpay.request.PurchaseRequest.OnRecordInvoiceInfoListener;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow.OnControlWindowListener;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * Holds one lazily built view tree and the invoice form state for a single PayOrder. It is tied to
 * one Activity, whose window manager hosts the view and whose UI thread runs the removal and the
 * request callbacks.
 */
public class BankPayResultWindow {
	
	/**
	 * View id of the back arrow, so the back label can be placed RIGHT_OF it. RelativeLayout
	 * resolves such rules only among siblings in backLayout, so the value only has to be unique
	 * within that layout.
	 */
	private static final int BACK_IMAGE_ID = 1;

	/**
	 * Root view built by createWindow. Once set it is reused and never cleared, so removing the
	 * panel and showing it again brings back the same views, typed text and checkbox state.
	 */
	private View mWindow;
	private Activity mActivity;
	/**
	 * May be null; every call site checks it before calling onOpened or onClosed.
	 */
	private OnControlWindowListener mOnControlWindowListener = null;
	/**
	 * Source of the value copied into the invoice's bank account field.
	 */
	private PayOrder payOrder;
	/**
	 * Container of the invoice form, kept GONE until the checkbox is ticked. It is assigned after
	 * the checkbox listener is registered, which works because that listener only runs on user
	 * input after createWindow has returned.
	 */
	private LinearLayout invoiceLL;
	private Button payBtn;
	/**
	 * The three invoice inputs. They are read only when needInvoice is true, and each must be
	 * non-empty before a request is sent.
	 */
	private EditText nameInput;
	private EditText addressInput;
	private EditText zipInput;
	/**
	 * Mirrors the checkbox. It starts false, matching the unchecked box and the hidden form, and
	 * decides which path the button click takes.
	 */
	private boolean needInvoice = false;
	/**
	 * Spinner shown while the invoice request runs; it is created together with the view tree and
	 * null-checked wherever it is used.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Only stores its arguments; no view is built until createWindow or showWindow runs.
	 */
	public BankPayResultWindow(Activity activity, PayOrder payOrder, OnControlWindowListener listener) {
		mActivity = activity;
		this.mOnControlWindowListener = listener;
		this.payOrder = payOrder;
	}
	
	/**
	 * Shows the cached panel as a separate window on top of the activity's content.
	 */
	public void showWindow() {
		try {
			View window = createWindow();
			// The width is the same getPXHeight(970) value used for the main layout, and
			// WRAP_CONTENT height lets the window grow when the invoice form appears.
			// FLAG_FULLSCREEN hides the status bar while the window is shown, FLAG_KEEP_SCREEN_ON
			// keeps the display awake, and TRANSLUCENT lets non-opaque parts of the background
			// blend.
			LayoutParams params = new LayoutParams(PurchaseUtils.getPXHeight(mActivity, 970),
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.TYPE_APPLICATION_PANEL, 
					LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON, 
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			// getIdentifier returns 0 when no such style exists in Constant.resPackageName, and
			// then the window uses the default animation.
			params.windowAnimations = mActivity.getResources().getIdentifier("window_show_style", "style", Constant.resPackageName);
			// WindowManager.addView throws if the same view is already attached. A second
			// showWindow while the panel is up therefore leaves things as they are.
			mActivity.getWindowManager().addView(window, params);
		} catch (Exception e) {

		}
	}
	
	/**
	 * On the first call this builds every view and listener and caches the root. Later calls
	 * return the same tree, so repeated calls never duplicate rows, listeners or the loading
	 * dialog.
	 */
	public View createWindow() {
		if(mWindow != null) {
			return mWindow;
		}
		
		// Built once per instance together with the views; the click handlers that use it can only
		// exist after this line has run.
		loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
		
		LinearLayout mainLayout = new LinearLayout(mActivity);
		// Fixed size: the width comes from getPXHeight(970) and the height from getPXWidth(1195).
		// Rows stack vertically in the order they are added at the end of this method.
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 970),
				PurchaseUtils.getPXWidth(mActivity, 1195)
				));
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams navigationBarLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Offsets the bar from the panel's left and top edges; the right and bottom margins stay
		// 0.
		navigationBarLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXWidth(mActivity, 55), 0, 0);
		navigationBar.setLayoutParams(navigationBarLp);
		
		// The whole arrow-plus-label group is the click target, not just the arrow image.
		RelativeLayout backLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLayout.setLayoutParams(backLayoutLp);
		// Back removes the panel and reports onOpened rather than onClosed, so no invoice is sent
		// even if the form was filled in.
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeWindow();
				if(mOnControlWindowListener != null) {
					mOnControlWindowListener.onOpened();
				}
			}
			
		});

		ImageView backImage = new ImageView(mActivity);
		// Fixed scaled size of 22 by 32 for the arrow image.
		RelativeLayout.LayoutParams imageBackLp = new RelativeLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 22),
				PurchaseUtils.getPXWidth(mActivity, 32));
		imageBackLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imageBackLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backImage.setLayoutParams(imageBackLp);
		backImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back"));
		backImage.setId(BACK_IMAGE_ID);

		TextView backText = new TextView(mActivity);
		RelativeLayout.LayoutParams textBackLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Placed RIGHT_OF the arrow through BACK_IMAGE_ID, with a 16-unit gap, and vertically
		// centered to line up with it.
		textBackLp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
		textBackLp.addRule(RelativeLayout.CENTER_VERTICAL);
		textBackLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 16), 0, 0, 0);
		backText.setLayoutParams(textBackLp);
		backText.setText(PurchaseUtils.getWords("back_to_upper"));
		backText.setTextColor(Color.rgb(149, 149, 149));
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
		
		backLayout.addView(backImage);
		backLayout.addView(backText);

		TextView selectPMText = new TextView(mActivity);
		RelativeLayout.LayoutParams selectPMTextLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Centered in the full bar width on its own rule, independent of where the back group sits
		// on the left.
		selectPMTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectPMText.setLayoutParams(selectPMTextLp);
		selectPMText.setText(PurchaseUtils.getWords("pay_bank_info"));
		selectPMText.setTextColor(Color.rgb(27, 27, 27));
		selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
		
		navigationBar.addView(backLayout);
		navigationBar.addView(selectPMText);
		
		// Each detail row has a left margin of 75, a 300-wide label column and a 520-wide value
		// column, so all values line up in one column. The first row's top margin is 65 and the
		// later rows use 45.
		LinearLayout bankNameLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankNameLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bankNameLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 65), 0,
				0);
		bankNameLL.setLayoutParams(bankNameLp);
		bankNameLL.setOrientation(LinearLayout.HORIZONTAL);
		bankNameLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView bankName = new TextView(mActivity);
		bankName.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		bankName.setText(PurchaseUtils.getWords("bank_name"));
		bankName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankName.setTextColor(Color.rgb(67, 67, 67));
		bankName.setPadding(0, 0, 0, 0);
		
		TextView bankNameContent = new TextView(mActivity);
		bankNameContent.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT));
		// Value text is looked up by key like the label, so it follows the active language.
		bankNameContent.setText(PurchaseUtils.getWords("bank_name_content"));
		bankNameContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankNameContent.setTextColor(Color.rgb(67, 67, 67));
		bankNameContent.setPadding(0, 0, 0, 0);
		
		bankNameLL.addView(bankName);
		bankNameLL.addView(bankNameContent);
		
		LinearLayout bankCodeLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankCodeLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bankCodeLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		bankCodeLL.setLayoutParams(bankCodeLp);
		bankCodeLL.setOrientation(LinearLayout.HORIZONTAL);
		bankCodeLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView bankCode = new TextView(mActivity);
		bankCode.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		bankCode.setText(PurchaseUtils.getWords("bank_code"));
		bankCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankCode.setTextColor(Color.rgb(67, 67, 67));
		bankCode.setPadding(0, 0, 0, 0);
		
		TextView bankCodeContent = new TextView(mActivity);
		bankCodeContent.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT));
		// Literal value set as is, without getWords, so it reads the same in every language.
		bankCodeContent.setText("822");
		bankCodeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankCodeContent.setTextColor(Color.rgb(67, 67, 67));
		bankCodeContent.setPadding(0, 0, 0, 0);
		
		bankCodeLL.addView(bankCode);
		bankCodeLL.addView(bankCodeContent);
		
		LinearLayout bankAccountLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankAccountLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bankAccountLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		bankAccountLL.setLayoutParams(bankAccountLp);
		bankAccountLL.setOrientation(LinearLayout.HORIZONTAL);
		bankAccountLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView bankAccount = new TextView(mActivity);
		bankAccount.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		bankAccount.setText(PurchaseUtils.getWords("bank_account"));
		bankAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankAccount.setTextColor(Color.rgb(67, 67, 67));
		bankAccount.setPadding(0, 0, 0, 0);
		
		TextView bankAccountContent = new TextView(mActivity);
		bankAccountContent.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT));
		// Also a fixed literal, unlike the localized label beside it.
		bankAccountContent.setText("9015-4045-6255");
		bankAccountContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankAccountContent.setTextColor(Color.rgb(67, 67, 67));
		bankAccountContent.setPadding(0, 0, 0, 0);
		
		bankAccountLL.addView(bankAccount);
		bankAccountLL.addView(bankAccountContent);
		
		LinearLayout accountNameLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams accountNameLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		accountNameLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		accountNameLL.setLayoutParams(accountNameLp);
		accountNameLL.setOrientation(LinearLayout.HORIZONTAL);
		accountNameLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView accountName = new TextView(mActivity);
		accountName.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		accountName.setText(PurchaseUtils.getWords("account_name"));
		accountName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		accountName.setTextColor(Color.rgb(67, 67, 67));
		accountName.setPadding(0, 0, 0, 0);
		
		TextView accountNameContent = new TextView(mActivity);
		accountNameContent.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT));
		accountNameContent.setText(PurchaseUtils.getWords("account_name_content"));
		accountNameContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		accountNameContent.setTextColor(Color.rgb(67, 67, 67));
		accountNameContent.setPadding(0, 0, 0, 0);
		
		accountNameLL.addView(accountName);
		accountNameLL.addView(accountNameContent);
		
		LinearLayout vipLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams vipLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		vipLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		vipLL.setLayoutParams(vipLp);
		vipLL.setOrientation(LinearLayout.HORIZONTAL);
		vipLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView vip = new TextView(mActivity);
		vip.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		vip.setText(PurchaseUtils.getWords("vip_manager"));
		vip.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		vip.setTextColor(Color.rgb(67, 67, 67));
		vip.setPadding(0, 0, 0, 0);
		
		TextView vipContent = new TextView(mActivity);
		vipContent.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT));
		// Two-line value: the first line is dark grey and the second lighter grey, both set
		// through font tags, which is why this view gets no setTextColor. The looked-up words are
		// joined into the HTML unescaped, so any markup characters in them are parsed as HTML.
		vipContent.setText(Html.fromHtml("<font color='#434343'>" + PurchaseUtils.getWords("vip_manager_content1") + "</font>"
				+ "<br>" + "<font color='#939393'>" + PurchaseUtils.getWords("vip_manager_content2") + "</font>"));
		vipContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		vipContent.setPadding(0, 0, 0, 0);
		
		vipLL.addView(vip);
		vipLL.addView(vipContent);
		
		LinearLayout timeLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		timeLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		timeLL.setLayoutParams(timeLp);
		timeLL.setOrientation(LinearLayout.HORIZONTAL);
		timeLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView time = new TextView(mActivity);
		time.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		time.setText(PurchaseUtils.getWords("service_time"));
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		time.setTextColor(Color.rgb(67, 67, 67));
		time.setPadding(0, 0, 0, 0);
		
		TextView timeContent = new TextView(mActivity);
		timeContent.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT));
		// Same two-tone, two-line HTML layout as the VIP row, using the service time words.
		timeContent.setText(Html.fromHtml("<font color='#434343'>" + PurchaseUtils.getWords("service_time_bank1") + "</font>"
				+ "<br>" + "<font color='#939393'>" + PurchaseUtils.getWords("service_time_bank2") + "</font>"));
		timeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		timeContent.setPadding(0, 0, 0, 0);
		
		timeLL.addView(time);
		timeLL.addView(timeContent);
		
		payBtn = new Button(mActivity);
		// Width 820 with the same left margin of 75 as the rows, so the button spans the label and
		// value columns. Its label starts as back_to_game and the checkbox swaps it.
		LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 820),
				PurchaseUtils.getPXWidth(mActivity, 125));
		payBtnLP.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 65), 0, 0);
		payBtn.setLayoutParams(payBtnLP);
		payBtn.setPadding(0, 0, 0, 0);
		payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
		payBtn.setText(PurchaseUtils.getWords("back_to_game"));
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
		payBtn.setTextColor(Color.WHITE);
		// Two paths depending on needInvoice: close at once, or validate the form and send the
		// invoice first.
		payBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(needInvoice) {
					// The Invoice is filled before validation, but it is only sent once all three
					// checks pass. The type is always the literal "2", and the bank account is
					// taken from the order's extra data rather than from user input.
					Invoice invoice = new Invoice();
					invoice.setInvoiceType("2");
					invoice.setBankAccount(payOrder.getExtraData());
					invoice.setRealName(nameInput.getText().toString());
					invoice.setAddress(addressInput.getText().toString());
					invoice.setAreaCode(zipInput.getText().toString());
					
					// Checked in order name, address, zip, and only the first empty one is
					// reported. TextUtils.isEmpty tests length only, so text made of spaces
					// passes. Returning here sends nothing and leaves the spinner hidden.
					if(TextUtils.isEmpty(nameInput.getText().toString())) {
						XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("enter_real_name"));
						return;
					} else if(TextUtils.isEmpty(addressInput.getText().toString())) {
						XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("enter_mail_address"));
						return;
					} else if(TextUtils.isEmpty(zipInput.getText().toString())) {
						XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("enter_zip_code"));
						return;
					}
					
					// Shown only if it is not already up, so the request never stacks a second
					// show call on the same dialog.
					if(loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					}
					
					// Both results hop to the UI thread before touching views, whichever thread
					// the request reports on.
					PurchaseRequest.recordInvoiceInfo(invoice, new OnRecordInvoiceInfoListener() {
						
						@Override
						public void onSuccess() {
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// On success the order matters: the spinner goes away first,
									// then the panel is removed and the listener is told, the same
									// way as the no-invoice path.
									if(loadingDialog != null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
									removeWindow();
									if(mOnControlWindowListener != null) {
										mOnControlWindowListener.onClosed(false);
									}
								}
								
							});
						}
						
						@Override
						public void onFailed(int errorCode, final String errorMsg) {
							// On failure only the spinner is dismissed and the message is shown.
							// The panel stays up with the entered values so the user can tap
							// again.
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if(loadingDialog != null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
									XinydToastUtil.showMessage(mActivity, errorMsg);
								}
								
							});
						}
					});
				} else {
					// No invoice requested, so the panel closes immediately with the same
					// onClosed(false) report as a successful invoice.
					removeWindow();
					if(mOnControlWindowListener != null) {
						mOnControlWindowListener.onClosed(false);
					}
				}
			}
		});

		CheckBox invoice = new CheckBox(mActivity);
		LinearLayout.LayoutParams invoiceLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Margins of 45 above and 50 below separate the checkbox from the button and from the form
		// under it.
		invoiceLP.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, PurchaseUtils.getPXWidth(mActivity, 50));
		invoice.setLayoutParams(invoiceLP);
		invoice.setText(PurchaseUtils.getWords("ask_for_invoice"));
		invoice.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 35));
		invoice.setTextColor(Color.rgb(149, 149, 149));
		
		// setCompoundDrawables draws a drawable at exactly its bounds, so they are set here to a
		// 35 by 35 square first. The transparent button drawable hides the platform's own box,
		// leaving only this left-side image.
		Drawable btnDrawable = XinydPictureUtils.getDrawableFromResource(mActivity, "checkbox_style");
		btnDrawable.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 35), PurchaseUtils.getPXHeight(mActivity, 35));
		invoice.setCompoundDrawables(btnDrawable, null, null, null);
		invoice.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Keeps three things in step with the box: the flag the button reads, the button label and
		// the form visibility. Hiding the form keeps whatever was typed, and unticking means that
		// text is ignored on click.
		invoice.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				needInvoice = isChecked;
				
				if(isChecked) {
					payBtn.setText(PurchaseUtils.getWords("back_after_invoice"));
					invoiceLL.setVisibility(View.VISIBLE);
				} else {
					payBtn.setText(PurchaseUtils.getWords("back_to_game"));
					invoiceLL.setVisibility(View.GONE);
				}
			}
			
		});
		
		invoiceLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams invoiceLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Margins of 75 on both sides and 50 at the bottom. The inputs line up under the 300 and
		// 520 columns of the detail rows.
		invoiceLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), 0, PurchaseUtils.getPXHeight(mActivity, 75),
				PurchaseUtils.getPXWidth(mActivity, 50));
		invoiceLL.setLayoutParams(invoiceLp);
		invoiceLL.setOrientation(LinearLayout.VERTICAL);
		invoiceLL.setGravity(Gravity.CENTER);
		
		LinearLayout nameLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		nameLL.setLayoutParams(nameLp);
		nameLL.setOrientation(LinearLayout.HORIZONTAL);
		nameLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView nameText = new TextView(mActivity);
		nameText.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		nameText.setText(PurchaseUtils.getWords("real_name"));
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		nameText.setTextColor(Color.rgb(67, 67, 67));
		nameText.setPadding(0, 0, 0, 0);
		
		// Single-line input with no background or padding, so the thin divider placed after each
		// row is its only underline.
		nameInput = new EditText(mActivity);
		LinearLayout.LayoutParams nameInputLp = new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT);
		nameInput.setLayoutParams(nameInputLp);
		nameInput.setHint(PurchaseUtils.getWords("enter_real_name"));
		nameInput.setHintTextColor(Color.rgb(210, 210, 210));
		nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		nameInput.setTextColor(Color.rgb(67, 67, 67));
		nameInput.setSingleLine(true);
		nameInput.setBackground(null);
		nameInput.setPadding(0, 0, 0, 0);
		
		nameLL.addView(nameText);
		nameLL.addView(nameInput);
		
		View lineView1 = new View(mActivity);
		// Divider 2 units tall with a 5-unit gap above and below, placed after each field row.
		LinearLayout.LayoutParams lineView1Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PurchaseUtils.getPXHeight(mActivity, 2));
		lineView1Lp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 5), 0,
				PurchaseUtils.getPXWidth(mActivity, 5));
		lineView1.setLayoutParams(lineView1Lp);
		lineView1.setBackgroundColor(Color.rgb(227, 227, 227));
		
		LinearLayout addressLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams addressLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A top margin of 40 separates each later field from the divider above it; the first field
		// has none because the form's own margin already spaces it.
		addressLp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 40), 0, 0);
		addressLL.setLayoutParams(addressLp);
		addressLL.setOrientation(LinearLayout.HORIZONTAL);
		addressLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView addressText = new TextView(mActivity);
		addressText.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		addressText.setText(PurchaseUtils.getWords("mail_address"));
		addressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		addressText.setTextColor(Color.rgb(67, 67, 67));
		addressText.setPadding(0, 0, 0, 0);
		
		addressInput = new EditText(mActivity);
		LinearLayout.LayoutParams addressInputLp = new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT);
		addressInput.setLayoutParams(addressInputLp);
		addressInput.setHint(PurchaseUtils.getWords("enter_mail_address"));
		addressInput.setHintTextColor(Color.rgb(210, 210, 210));
		addressInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		addressInput.setTextColor(Color.rgb(67, 67, 67));
		addressInput.setSingleLine(true);
		addressInput.setBackground(null);
		addressInput.setPadding(0, 0, 0, 0);
		
		addressLL.addView(addressText);
		addressLL.addView(addressInput);
		
		View lineView2 = new View(mActivity);
		LinearLayout.LayoutParams lineView2Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PurchaseUtils.getPXHeight(mActivity, 2));
		lineView2Lp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 5), 0,
				PurchaseUtils.getPXWidth(mActivity, 5));
		lineView2.setLayoutParams(lineView2Lp);
		lineView2.setBackgroundColor(Color.rgb(227, 227, 227));
		
		LinearLayout zipLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams zipLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		zipLp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 40), 0, 0);
		zipLL.setLayoutParams(zipLp);
		zipLL.setOrientation(LinearLayout.HORIZONTAL);
		zipLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView zipText = new TextView(mActivity);
		zipText.setLayoutParams(new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		zipText.setText(PurchaseUtils.getWords("zip_code"));
		zipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		zipText.setTextColor(Color.rgb(67, 67, 67));
		zipText.setPadding(0, 0, 0, 0);
		
		zipInput = new EditText(mActivity);
		LinearLayout.LayoutParams zipInputLp = new LinearLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT);
		zipInput.setLayoutParams(zipInputLp);
		zipInput.setHint(PurchaseUtils.getWords("enter_zip_code"));
		zipInput.setHintTextColor(Color.rgb(210, 210, 210));
		zipInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		zipInput.setTextColor(Color.rgb(67, 67, 67));
		zipInput.setSingleLine(true);
		zipInput.setBackground(null);
		zipInput.setPadding(0, 0, 0, 0);
		
		zipLL.addView(zipText);
		zipLL.addView(zipInput);
		
		View lineView3 = new View(mActivity);
		LinearLayout.LayoutParams lineView3Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PurchaseUtils.getPXHeight(mActivity, 2));
		lineView3Lp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 5), 0,
				PurchaseUtils.getPXWidth(mActivity, 5));
		lineView3.setLayoutParams(lineView3Lp);
		lineView3.setBackgroundColor(Color.rgb(227, 227, 227));
		
		// Children go in strict row-then-divider order: name, address, zip.
		invoiceLL.addView(nameLL);
		invoiceLL.addView(lineView1);
		invoiceLL.addView(addressLL);
		invoiceLL.addView(lineView2);
		invoiceLL.addView(zipLL);
		invoiceLL.addView(lineView3);
		
		// Starts hidden, matching needInvoice being false and the box being unticked.
		invoiceLL.setVisibility(View.GONE);
		
		// Add order sets the vertical order. The checkbox and form sit below the button, so
		// opening the form lengthens the panel under the button.
		mainLayout.addView(navigationBar);
		mainLayout.addView(bankNameLL);
		mainLayout.addView(bankCodeLL);
		mainLayout.addView(bankAccountLL);
		mainLayout.addView(accountNameLL);
		mainLayout.addView(vipLL);
        mainLayout.addView(timeLL);
        mainLayout.addView(payBtn);
        mainLayout.addView(invoice);
        mainLayout.addView(invoiceLL);
        
        mWindow = mainLayout;
		return mWindow;
	}
	
	/**
	 * Detaches the panel and leaves mWindow set, so a later showWindow reuses the same tree.
	 * runOnUiThread runs the removal at once when called on the UI thread and posts it otherwise.
	 */
	public void removeWindow() {
		if(mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// removeView throws if the view is not attached and nothing here catches it,
					// so this must only run while the panel is shown.
					mActivity.getWindowManager().removeView(mWindow);
				}
				
			});
		}
	}
}
