/*
 * Shows a payment result panel for a virtual bank account. It lists the account value and amount
 * of a PayOrder, plus a button that returns to the game, and can also collect invoice details
 * before closing. showWindow builds the view tree once through createWindow and adds it to the
 * activity's WindowManager as a panel. The return link, the button and the invoice request's
 * callbacks all end in removeWindow and then report to the OnControlWindowListener. The link calls
 * onOpened and the button paths call onClosed(false). A checkbox toggles needInvoice, which
 * decides whether the button closes at once or first submits the form.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * 虚拟银行账户支付结果窗口
 */
public class VirtualBankPayResultWindow {
	
	/**
	 * View id given to the back arrow so the back text can be placed RIGHT_OF it. It only has to
	 * be unique among the children of backLayout, where the rule is resolved.
	 */
	private static final int BACK_IMAGE_ID = 1;

	/**
	 * Hosting activity; it supplies the WindowManager, the UI thread for callbacks and the context
	 * for every child view.
	 */
	private Activity mActivity;
	/**
	 * Order whose extra data and amount with currency name are shown; it is read only while
	 * createWindow builds the view.
	 */
	private PayOrder payOrder;
	
	/**
	 * May be null; every call to it is guarded by a null check.
	 */
	private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;
	/**
	 * Cached root of the built view tree. It is set once at the end of createWindow and never
	 * cleared, so later calls reuse the same view.
	 */
	private View mWindow; // 窗口
	
	/**
	 * Kept as a field so the checkbox listener can switch its label between the plain return text
	 * and the submit-invoice text.
	 */
	private Button payBtn;// 支付按钮
	/**
	 * Mirrors the checkbox state; the button reads it on each click to pick between closing at
	 * once and validating and submitting the form.
	 */
	private boolean needInvoice = false;// 是否需要发票
	/**
	 * Holds the three invoice rows and their divider lines; it starts GONE and is shown only while
	 * the checkbox is checked.
	 */
	private LinearLayout invoiceLL;// 发票布局
	
	/**
	 * Read only when the button is clicked with needInvoice set; their text is copied into the
	 * Invoice and checked for emptiness.
	 */
	private EditText nameInput, addressInput, zipInput;// 发票信息输入框
	
	/**
	 * Created in createWindow; shown while the invoice request runs and dismissed in both of its
	 * callbacks.
	 */
	private Dialog loadingDialog;// loading对话框
	
	/**
	 * Only stores its arguments; no view is built until createWindow or showWindow runs.
	 */
	public VirtualBankPayResultWindow(Activity activity, PayOrder payOrder,
			VerticalPayWindow.OnControlWindowListener listener) {
		mActivity = activity;
		mOnControlWindowListener = listener;
		this.payOrder = payOrder;
	}
	
	/**
	 * 展示窗口
	 */
	public void showWindow() {
		// Any exception from building the view, reading resources or adding it to the
		// WindowManager is caught and dropped. The caller gets no signal that the panel did not
		// appear.
		try {
	         // 显示窗口
	         View window = createWindow();
	         // The panel width is the scaled value of 970 and its height wraps its content, so it
	         // grows when the invoice form becomes visible. TYPE_APPLICATION_PANEL ties the panel
	         // to the activity's window. TRANSLUCENT lets transparent parts of the background
	         // drawable show through.
	         WindowManager.LayoutParams wParams = new WindowManager.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 970),
	                 WindowManager.LayoutParams.WRAP_CONTENT,
	                 WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
	                 WindowManager.LayoutParams.FLAG_FULLSCREEN
	                         | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	                 PixelFormat.TRANSLUCENT);
	         // Centers the panel on screen.
	         wParams.gravity = Gravity.CENTER;
	         // The animation style is looked up by name in Constant.resPackageName. getIdentifier
	         // returns 0 when no such style exists there.
	         wParams.windowAnimations = mActivity
	                 .getResources()
	                 .getIdentifier("window_show_style", "style", Constant.resPackageName);
	         // If removeWindow ran before, this adds the same cached view instance again, so typed
	         // invoice text and checkbox state carry over.
	         mActivity.getWindowManager().addView(window, wParams);
	     } catch (Exception e) {
	     }
	}
	
	/**
	 * 创建窗口
	 * @return View 返回创建的View对象
	 */
	public View createWindow() {
		// Makes createWindow idempotent. A second call skips building and returns the first tree,
		// which keeps the payBtn, invoiceLL and input fields in step with the views on screen.
		if (mWindow != null) {
			return mWindow;
		}
		
		// 初始化loading对话框
		loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
		
		// Vertical root that stacks the navigation bar, account row, amount row, tip text, button,
		// invoice checkbox and invoice form, in that order.
		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 970),
				LayoutParams.WRAP_CONTENT));
		// setBackgroundDrawable is used here and on other views to apply drawables looked up by
		// resource name.
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		// 导航条
		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams navigationBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Margins are left 40 and top 55 before scaling, with no right or bottom margin.
		navigationBarLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXWidth(mActivity, 55),
				0, 0);
		navigationBar.setLayoutParams(navigationBarLp);
		// 返回区域
		RelativeLayout backLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLayout.setLayoutParams(backLayoutLp);
		// The whole back area, arrow and text together, is the touch target.
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 移除窗口
				removeWindow();
				
				if (mOnControlWindowListener != null) {
					// The return link removes the panel and then calls onOpened, not onClosed,
					// unlike both button paths.
					mOnControlWindowListener.onOpened();
				}
			}
		});
		// 返回图片
		ImageView backImage = new ImageView(mActivity);
		RelativeLayout.LayoutParams backImageLp = new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(
				mActivity, 22), PurchaseUtils.getPXWidth(mActivity, 32));
		backImageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backImage.setLayoutParams(backImageLp);
		backImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back"));
		backImage.setId(BACK_IMAGE_ID);
		// 返回文本
		TextView backText = new TextView(mActivity);
		RelativeLayout.LayoutParams backTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Resolved against BACK_IMAGE_ID, so the arrow must carry that id in the same
		// RelativeLayout.
		backTextLp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
		backTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 16), 0, 0, 0);
		backText.setLayoutParams(backTextLp);
		backText.setText(PurchaseUtils.getWords("back_to_upper"));
		backText.setTextColor(Color.rgb(149, 149, 149));
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
		backLayout.addView(backImage);
		backLayout.addView(backText);
		// 标题文字
		TextView selectPMText = new TextView(mActivity);
		RelativeLayout.LayoutParams selectPMTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The title is centered across the full bar width, independent of the back area on the
		// left.
		selectPMTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectPMText.setLayoutParams(selectPMTextLp);
		selectPMText.setText(PurchaseUtils.getWords("pay_bank_info"));
		selectPMText.setTextColor(Color.rgb(27, 27, 27));
		selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
		navigationBar.addView(backLayout);
		navigationBar.addView(selectPMText);
		
		// 账号
		LinearLayout virtualAccountLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams virtualAccountLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Left and right margins of 75 match the tips and invoice form, so these blocks share one
		// column edge.
		virtualAccountLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), 
				PurchaseUtils.getPXWidth(mActivity, 65), PurchaseUtils.getPXHeight(mActivity, 75), 0);
		virtualAccountLL.setLayoutParams(virtualAccountLp);
		virtualAccountLL.setOrientation(LinearLayout.HORIZONTAL);
		virtualAccountLL.setGravity(Gravity.CENTER_VERTICAL);
		// 提示
		TextView virtualAccount = new TextView(mActivity);
		// Label columns are 300 and value columns 520 before scaling in every two-column row,
		// which lines the rows up vertically.
		virtualAccount.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		virtualAccount.setText(PurchaseUtils.getWords("virtual_account"));
		virtualAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		virtualAccount.setTextColor(Color.rgb(67, 67, 67));
		virtualAccount.setPadding(0, 0, 0, 0);
		// 账号
		TextView virtualAccountContent = new TextView(mActivity);
		virtualAccountContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT));
		// The order's extra data string is shown as the account value.
		virtualAccountContent.setText(payOrder.getExtraData());
		virtualAccountContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		virtualAccountContent.setTextColor(Color.RED);
		virtualAccountContent.setPadding(0, 0, 0, 0);
		virtualAccountLL.addView(virtualAccount);
		virtualAccountLL.addView(virtualAccountContent);
		
		// 支付金额
		LinearLayout payMoneyLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams payMoneyLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		payMoneyLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45),
				0, 0);
		payMoneyLL.setLayoutParams(payMoneyLp);
		payMoneyLL.setOrientation(LinearLayout.HORIZONTAL);
		payMoneyLL.setGravity(Gravity.CENTER_VERTICAL);
		// 提示
		TextView payMoney = new TextView(mActivity);
		payMoney.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300),
				LayoutParams.WRAP_CONTENT));
		payMoney.setText(PurchaseUtils.getWords("pay_amount"));
		payMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		payMoney.setTextColor(Color.rgb(67, 67, 67));
		payMoney.setPadding(0, 0, 0, 0);
		// 支付金额
		TextView payMoneyContent = new TextView(mActivity);
		payMoneyContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT));
		// Amount and currency name are joined by a single space; for example, an amount of 100 and
		// a currency name of USD display as "100 USD".
		payMoneyContent.setText(payOrder.getPayAmount() + " " + payOrder.getCurrencyName());
		payMoneyContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		payMoneyContent.setTextColor(Color.RED);
		payMoneyContent.setPadding(0, 0, 0, 0);
		payMoneyLL.addView(payMoney);
		payMoneyLL.addView(payMoneyContent);
		
		// 提示
		TextView tips = new TextView(mActivity);
		LinearLayout.LayoutParams tipsLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tipsLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45),
				PurchaseUtils.getPXHeight(mActivity, 75), 0);
		tips.setLayoutParams(tipsLp);
		tips.setText(PurchaseUtils.getWords("vir_bank_result_tip"));
		tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		tips.setTextColor(Color.rgb(67, 67, 67));
		tips.setPadding(0, 0, 0, 0);
		
		// 按钮
		payBtn = new Button(mActivity);
		LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 820),
				PurchaseUtils.getPXWidth(mActivity, 125));
		payBtnLP.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 65), 0, 0);
		payBtn.setLayoutParams(payBtnLP);
		payBtn.setPadding(0, 0, 0, 0);
		payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
		payBtn.setText(PurchaseUtils.getWords("back_to_game"));
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
		payBtn.setTextColor(Color.WHITE);
		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// needInvoice is read at click time, so the latest checkbox state decides the
				// path.
				if (needInvoice) {
					// 需要发票，提交发票信息后关闭窗口
					Invoice invoice = new Invoice();
					// Fixed invoice type code sent with every request from this panel.
					invoice.setInvoiceType("2");
					// All three fields are copied into the Invoice before validation. The object
					// is only sent when every check passes.
					invoice.setRealName(nameInput.getText().toString());
					invoice.setAddress(addressInput.getText().toString());
					invoice.setAreaCode(zipInput.getText().toString());
					
					// Fields are checked in order: name, then address, then zip. Only the first
					// empty one raises a toast. TextUtils.isEmpty only rejects zero length, so
					// text of spaces counts as filled.
					if (TextUtils.isEmpty(nameInput.getText().toString())) {
						XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("enter_real_name"));
					} else if (TextUtils.isEmpty(addressInput.getText().toString())) {
						XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("enter_mail_address"));
					} else if (TextUtils.isEmpty(zipInput.getText().toString())) {
						XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("enter_zip_code"));
					} else {
						// 输入了发票信息
						if (loadingDialog != null && !loadingDialog.isShowing()) {
							loadingDialog.show();
						}
						
						// 提交发票信息
						PurchaseRequest.recordInvoiceInfo(invoice, new PurchaseRequest.OnRecordInvoiceInfoListener() {
							
							@Override
							public void onSuccess() {
								// Both callbacks post their work to the UI thread, so dialog and
								// window calls are safe whatever thread the listener runs on.
								mActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (loadingDialog != null && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										
										// 移除窗口
										removeWindow();
										
										if (mOnControlWindowListener != null) {
											// A successful submission closes the panel the same
											// way as the no-invoice path, with onClosed(false).
											mOnControlWindowListener.onClosed(false);
										}
									}
								});
							}
							
							@Override
							public void onFailed(int errorCode, String errorMsg) {
								mActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (loadingDialog != null && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										
										// On failure the panel stays open with the typed values
										// kept, so the user can correct them and tap again.
										XinydToastUtil.showMessage(mActivity, errorMsg);
									}
								});
							}
						});
					}
				} else {// 无需填写发票
					// 移除窗口
					removeWindow();
					
					if (mOnControlWindowListener != null) {
						mOnControlWindowListener.onClosed(false);
					}
				}
			}
		});
		
		// 发票选框
		CheckBox invoice = new CheckBox(mActivity);
		LinearLayout.LayoutParams invoiceLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		invoiceLP.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 50), 0, PurchaseUtils.getPXWidth(mActivity, 50));
		invoice.setLayoutParams(invoiceLP);
		invoice.setText(PurchaseUtils.getWords("ask_for_invoice"));
		invoice.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 35));
		invoice.setTextColor(Color.rgb(149, 149, 149));
		// 设置选框
		Drawable btnDrawable = XinydPictureUtils.getDrawableFromResource(mActivity, "checkbox_style");
		// setCompoundDrawables draws a drawable using its current bounds, so the bounds are set
		// first to a square of scaled 35.
		btnDrawable.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 35), PurchaseUtils.getPXHeight(mActivity, 35));
		invoice.setCompoundDrawables(btnDrawable, null, null, null);
		// A transparent button drawable hides the platform's own box, leaving the left compound
		// drawable as the only visible check mark.
		invoice.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		// This listener reads invoiceLL, which is only assigned below. That is fine because the
		// listener runs only when the user toggles the box after the tree has been built.
		invoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the flag and the visible state change here; the form's text stays when the
				// form is hidden, and is read again if the box is checked later.
				needInvoice = isChecked;
				
				if (isChecked) {// 需要发票信息
					// 支付按钮修改
					payBtn.setText(PurchaseUtils.getWords("back_after_invoice"));
					// 发票布局显示
					invoiceLL.setVisibility(View.VISIBLE);
				} else {// 不需要发票信息
					// 支付按钮修改
					payBtn.setText(PurchaseUtils.getWords("back_to_game"));
					// 发票布局隐藏
					invoiceLL.setVisibility(View.GONE);
				}
			}
		});
		
		// The form is assigned after the listeners that use it but before the tree is returned, so
		// any click sees a non-null value.
		invoiceLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams invoiceLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		invoiceLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), 0, PurchaseUtils.getPXHeight(mActivity, 75),
				PurchaseUtils.getPXWidth(mActivity, 50));
		invoiceLL.setLayoutParams(invoiceLp);
		invoiceLL.setOrientation(LinearLayout.VERTICAL);
		invoiceLL.setGravity(Gravity.CENTER);
		// 姓名
		LinearLayout nameLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		nameLL.setLayoutParams(nameLp);
		nameLL.setOrientation(LinearLayout.HORIZONTAL);
		nameLL.setGravity(Gravity.CENTER_VERTICAL);
		// 提示
		TextView nameText = new TextView(mActivity);
		nameText.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300), 
				LayoutParams.WRAP_CONTENT));
		nameText.setText(PurchaseUtils.getWords("real_name"));
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		nameText.setTextColor(Color.rgb(67, 67, 67));
		nameText.setPadding(0, 0, 0, 0);
		// 输入
		nameInput = new EditText(mActivity);
		LinearLayout.LayoutParams nameInputLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520),
				LayoutParams.WRAP_CONTENT);
		nameInput.setLayoutParams(nameInputLp);
		nameInput.setHint(PurchaseUtils.getWords("enter_real_name"));
		nameInput.setHintTextColor(Color.rgb(210, 210, 210));
		nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		nameInput.setTextColor(Color.rgb(67, 67, 67));
		nameInput.setSingleLine(true);
		// Removing the EditText background leaves the grey divider line below each row as the only
		// field underline.
		nameInput.setBackground(null);
		nameInput.setPadding(0, 0, 0, 0);
		nameLL.addView(nameText);
		nameLL.addView(nameInput);
		
		// Divider 2 units tall with 5 units above and below, in light grey; the same pattern
		// follows each of the three rows.
		View lineView1 = new View(mActivity);
		LinearLayout.LayoutParams lineView1Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PurchaseUtils.getPXHeight(mActivity, 2));
		lineView1Lp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 5), 0, PurchaseUtils.getPXWidth(mActivity, 5));
		lineView1.setLayoutParams(lineView1Lp);
		lineView1.setBackgroundColor(Color.rgb(227, 227, 227));
		
		// 邮寄地址
		LinearLayout addressLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams addressLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Rows after the first get a top margin of 40 to space them below the previous divider.
		addressLp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 40), 0, 0);
		addressLL.setLayoutParams(addressLp);
		addressLL.setOrientation(LinearLayout.HORIZONTAL);
		addressLL.setGravity(Gravity.CENTER_VERTICAL);
		// 提示
		TextView addressText = new TextView(mActivity);
		addressText.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300), 
				LayoutParams.WRAP_CONTENT));
		addressText.setText(PurchaseUtils.getWords("mail_address"));
		addressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		addressText.setTextColor(Color.rgb(67, 67, 67));
		addressText.setPadding(0, 0, 0, 0);
		// 内容
		addressInput = new EditText(mActivity);
		LinearLayout.LayoutParams addressInputLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520),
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
		lineView2Lp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 5), 0, PurchaseUtils.getPXWidth(mActivity, 5));
		lineView2.setLayoutParams(lineView2Lp);
		lineView2.setBackgroundColor(Color.rgb(227, 227, 227));
		
		// 邮政编码
		LinearLayout zipLL = new LinearLayout(mActivity);
		LinearLayout.LayoutParams zipLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		zipLp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 40), 0, 0);
		zipLL.setLayoutParams(zipLp);
		zipLL.setOrientation(LinearLayout.HORIZONTAL);
		zipLL.setGravity(Gravity.CENTER_VERTICAL);
		// 提示
		TextView zipText = new TextView(mActivity);
		zipText.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300), 
				LayoutParams.WRAP_CONTENT));
		zipText.setText(PurchaseUtils.getWords("zip_code"));
		zipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		zipText.setTextColor(Color.rgb(67, 67, 67));
		zipText.setPadding(0, 0, 0, 0);
		// 内容
		zipInput = new EditText(mActivity);
		LinearLayout.LayoutParams zipInputLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520),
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
		lineView3Lp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 5), 0, PurchaseUtils.getPXWidth(mActivity, 5));
		lineView3.setLayoutParams(lineView3Lp);
		lineView3.setBackgroundColor(Color.rgb(227, 227, 227));
		
		// The form's child order alternates each row with its divider: name, line, address, line,
		// zip, line.
		invoiceLL.addView(nameLL);
		invoiceLL.addView(lineView1);
		invoiceLL.addView(addressLL);
		invoiceLL.addView(lineView2);
		invoiceLL.addView(zipLL);
		invoiceLL.addView(lineView3);
		
		// 隐藏
		invoiceLL.setVisibility(View.GONE);
		
		// Add order sets the vertical order on screen; the invoice form is last, so showing it
		// extends the panel downward.
		mainLayout.addView(navigationBar);
		mainLayout.addView(virtualAccountLL);
		mainLayout.addView(payMoneyLL);
		mainLayout.addView(tips);
		mainLayout.addView(payBtn);
		mainLayout.addView(invoice);
		mainLayout.addView(invoiceLL);
		
		// Caching the root here makes later createWindow calls return this same tree.
		mWindow = mainLayout;
		
		return mWindow;
	}
	
	/**
	 * 移除窗口
	 */
	public void removeWindow() {
		// Does nothing if createWindow has not run or there is no activity. The removal is posted
		// to the UI thread so it can be called from any thread.
		if (mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// mWindow is left set after removal, so a later showWindow adds the same view
					// again.
					mActivity.getWindowManager().removeView(mWindow);
				}
			});
		}
	}
	
}
