/*
 * Shows a pay-confirmation panel for a PayOrder, laid over the Activity through its WindowManager.
 * It lists the balance and the amount still due, and lets the user pick a preset amount or type
 * one before paying. The constructor works out the amount due and a default preset. createWindow
 * builds the view tree once and reuses it, and showWindow and removeWindow add and remove that
 * same view. Click handlers share the selection fields (mSelectTV, mSelectET, mSelectGear,
 * useFixedAmount), and the pay button reads them to set the order's amount before calling
 * DoPurchase.doWebPay.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.request.DoPurchase;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow.OnControlWindowListener;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

public class SafeCardPayWindow {
	/**
	 * View id for the back arrow, so the back label can be placed RIGHT_OF it inside the same
	 * RelativeLayout.
	 */
	private static final int BACK_IMAGE_ID = 1;
	private Activity mActivity;
	/**
	 * Cached root view, set at the end of createWindow and never cleared, so the panel keeps its
	 * selection and typed text each time it is shown again.
	 */
	private View mWindow;
	private PayOrder payOrder;
	//余额
	private String mBalance = "0";
	private TextView balanceTV;
	private TextView needAmountTV;
	//还需支付金额
	private String mNeedAmount;
	//当前所选档位
	private String mSelectGear;
	/**
	 * After any click, at most one of mSelectTV and mSelectET is non-null: choosing the input box
	 * clears the preset, and choosing a preset clears the box.
	 */
	private TextView mSelectTV;
	private EditText mSelectET;
	//预定义金额列表
	private ArrayList<String> mAmountList = new ArrayList<String>();
	//固定金额布局的行数
	private int rows = 0;
	//判断是否使用选择固定金额的方式进行支付
	private boolean useFixedAmount = false;
	private Dialog loadingDialog;
	//监听窗口状态
	private OnControlWindowListener mOnControlWindowListener = null;
	
	/**
	 * amountList must hold at least one numeric string, because initFixedAmount falls back to its
	 * last entry and parses each entry.
	 */
	public SafeCardPayWindow(Activity activity,PayOrder payOrder,ArrayList<String> amountList, OnControlWindowListener listener) {
		mActivity = activity;
		this.payOrder = payOrder;
		mAmountList.addAll(amountList);
		mOnControlWindowListener = listener;
		
		// Must run before initFixedAmount, which parses mNeedAmount; a null or non-numeric value
		// from calculateNeedAmount throws here.
		initBalanceAndNeedAmount();
		initFixedAmount();
	}
	
	/**
	 * Picks the default preset, then appends the "other amount" entry and sizes the three-column
	 * grid.
	 */
	private void initFixedAmount() {
		int size = mAmountList.size();
		for (int i = 0; i < size; i++) {
			// Takes the first entry in list order that covers the amount due, so for a list of 5,
			// 10, 20 and a due amount of 7.5 it picks 10.
			if (Double.parseDouble(mNeedAmount) <= Double.parseDouble(mAmountList.get(i))) {
				mSelectGear =  mAmountList.get(i);
				break;
			}
		}
		
		// No preset covers the amount due (e.g. 25 with presets 5, 10, 20), so the last entry, 20,
		// is used; an empty list throws IndexOutOfBoundsException here.
		if (TextUtils.isEmpty(mSelectGear)) {
			//大于最高档
			mSelectGear = mAmountList.get(mAmountList.size() -1);
		}
		
		// The localized label is added as a plain list entry; createWindow spots it by string
		// equality and draws an input box in its place.
		mAmountList.add(PurchaseUtils.getWords("other_pay_amount"));
		size = mAmountList.size();
		// Row count is the entry count divided by three, rounded up: 3 presets plus the extra
		// entry give 4 entries and 2 rows, while 5 plus 1 give 6 and 2 rows.
		if (size % 3 == 0) {
			rows = size/3;
		}else{
			rows = size/3 +1;
		}
	}
	
	private void initBalanceAndNeedAmount() {
		mNeedAmount = PurchaseUtils.calculateNeedAmount(payOrder);
		mBalance = PurchaseUtils.getVirtualAmount(payOrder);
	}

	/**
	 * Adds the cached view as a centered application panel whose width comes from
	 * PurchaseUtils.getPXHeight; any exception is caught and dropped, so callers get no result
	 * either way.
	 */
	public void showWindow() {
		try {
			View window = createWindow();
			WindowManager.LayoutParams param = new WindowManager.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity,970), LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					PixelFormat.TRANSLUCENT);
			param.gravity = Gravity.CENTER;
			// The enter animation style is looked up by name in Constant.resPackageName; if no
			// style is found, getIdentifier returns 0.
			param.windowAnimations = mActivity.getResources()
					.getIdentifier("window_show_style", "style", Constant.resPackageName);
			mActivity.getWindowManager().addView(window, param);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the cached view when there is one, so handlers are attached only once and the
	 * selection fields keep their values across shows.
	 */
	public View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
		//主布局 
		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,970), LayoutParams.WRAP_CONTENT));
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		//导航栏
		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(PurchaseUtils.getPXHeight(mActivity,40), PurchaseUtils.getPXWidth(mActivity,55), 0, 0);
		navigationBar.setLayoutParams(lp);
		
		//返回按钮
		RelativeLayout backLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLayoutlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutlp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLayout.setLayoutParams(backLayoutlp);
		// Back removes the panel and then reports onOpened to the listener given in the
		// constructor, if there is one.
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeWindow();
				if (mOnControlWindowListener != null) {
					mOnControlWindowListener.onOpened();
				}
			}
		});
		
		//返回按钮图标
		ImageView backImage = new ImageView(mActivity);
		RelativeLayout.LayoutParams backImagelp = new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,22), PurchaseUtils.getPXWidth(mActivity,32));
		backImagelp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImagelp.addRule(RelativeLayout.CENTER_VERTICAL);
		backImage.setLayoutParams(backImagelp);
		backImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back"));
		backImage.setId(BACK_IMAGE_ID);
		
		//返回文字
		TextView backText = new TextView(mActivity);
		RelativeLayout.LayoutParams backTextlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backTextlp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
		backTextlp.addRule(RelativeLayout.CENTER_VERTICAL);
		backTextlp.setMargins(PurchaseUtils.getPXHeight(mActivity,16), 0, 0, 0);
		backText.setLayoutParams(backTextlp);
		backText.setText(PurchaseUtils.getWords("back_to_upper"));
		backText.setTextColor(Color.rgb(149, 149, 149));
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
		
		backLayout.addView(backImage);
		backLayout.addView(backText);

		//确认支付信息
		TextView selectPMText = new TextView(mActivity);
		RelativeLayout.LayoutParams ipclp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ipclp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectPMText.setLayoutParams(ipclp);
		selectPMText.setText(PurchaseUtils.getWords("confirm_pay_info"));
		selectPMText.setTextColor(Color.rgb(27, 27, 27));
		selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));
		
		navigationBar.addView(backLayout);
		navigationBar.addView(selectPMText);
		
		//余额布局
		LinearLayout balanceLayout = new LinearLayout(mActivity);
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,65), PurchaseUtils.getPXHeight(mActivity,75), 0);
		balanceLayout.setLayoutParams(llp);
		
		//余额
		TextView text1 = new TextView(mActivity);
		text1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		text1.setTextColor(Color.rgb(49, 49, 49));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		text1.setText(PurchaseUtils.getWords("current_balance"));
		
		//余额
		balanceTV = new TextView(mActivity);
		balanceTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		balanceTV.setTextColor(Color.rgb(49, 49, 49));
		balanceTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		balanceTV.setText(mBalance);
		balanceTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		//货币名称
		TextView currency1 = new TextView(mActivity);
		LayoutParams clp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clp1.setMargins(PurchaseUtils.getPXHeight(mActivity,10), 0, 0, 0);
		currency1.setLayoutParams(clp1);
		currency1.setTextColor(Color.rgb(49, 49, 49));
		currency1.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		currency1.setText(payOrder.getCurrencyName());
		
		//还需支付
		TextView text2 = new TextView(mActivity);
		LayoutParams text2lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text2lp.setMargins(PurchaseUtils.getPXHeight(mActivity,30), 0, 0, 0);
		text2.setLayoutParams(text2lp);
		text2.setTextColor(Color.rgb(49, 49, 49));
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		text2.setText(PurchaseUtils.getWords("still_need_pay"));
		
		//还需支付金额
		needAmountTV = new TextView(mActivity);
		needAmountTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		needAmountTV.setTextColor(Color.RED);
		needAmountTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
		needAmountTV.setText(mNeedAmount);
		needAmountTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		//货币名称
		TextView currency2 = new TextView(mActivity);
		LayoutParams clp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clp2.setMargins(PurchaseUtils.getPXHeight(mActivity,10), 0, 0, 0);
		currency2.setLayoutParams(clp2);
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
		
		// When nothing is due, the preset prompt and grid are never built, useFixedAmount stays
		// false, and paying leaves the order's amount unchanged.
		if (Double.parseDouble(mNeedAmount) != 0) {
			//选择档位操作提示
			TextView payTipText = new TextView(mActivity);
			llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,65), PurchaseUtils.getPXHeight(mActivity,75), 0);
			payTipText.setLayoutParams(llp);
			payTipText.setTextColor(Color.BLUE);
			payTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
			payTipText.setText(PurchaseUtils.getWords("choose_gear"));
			payTipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
			mainLayout.addView(payTipText);
			
			//可选档位布局
			final LinearLayout fixedAmountLayout = new LinearLayout(mActivity);
			llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,45), PurchaseUtils.getPXHeight(mActivity,75), 0);
			fixedAmountLayout.setLayoutParams(llp);
			fixedAmountLayout.setOrientation(LinearLayout.VERTICAL);
			
			//循环创建每一行
			for (int i = 0; i < rows; i++) {
				LinearLayout rowLayout = new LinearLayout(mActivity);
				llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				llp.setMargins(0, 0, 0, PurchaseUtils.getPXWidth(mActivity,40));
				rowLayout.setLayoutParams(llp);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				// With 4 entries, row 0 takes j = 0, 1, 2 and stops at j = 2, since (2+1)%3 is 0,
				// and row 1 takes j = 3 until the list ends. Any entry equal to the "other amount"
				// label becomes an input box instead of a preset.
				for (int j = i*3 ; j < mAmountList.size(); j++) {
					final String fixedAmount = mAmountList.get(j);
					LayoutParams tvllp = null;
					/*
						随意金额输入框
					 */
					if (fixedAmount.equals(PurchaseUtils.getWords("other_pay_amount"))) {
						final EditText otherAmountET = new EditText(mActivity);
						tvllp = new LayoutParams(PurchaseUtils.getPXHeight(mActivity,260), PurchaseUtils.getPXWidth(mActivity,100));
						// Only the second and third cells of a row get a left margin, so each row
						// lines up with the left edge.
						if (j % 3 != 0) {
							tvllp.setMargins(PurchaseUtils.getPXHeight(mActivity,20), 0, 0, 0);
						}
						otherAmountET.setLayoutParams(tvllp);
						otherAmountET.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
						otherAmountET.setTextColor(Color.rgb(150, 150, 150));
						otherAmountET.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
						otherAmountET.setHint(fixedAmount + " " +payOrder.getCurrencyName());
						otherAmountET.setGravity(Gravity.CENTER);
						
						//选择其他金额
						otherAmountET.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								otherAmountET.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
								otherAmountET.setTextColor(Color.rgb(51, 138, 236));
								// Choosing the box leaves mSelectGear untouched; the pay button
								// checks mSelectET first, so the typed amount wins.
								mSelectET = otherAmountET;
								
								//重置 固定金额按钮
								if (mSelectTV != null) {
									mSelectTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
									mSelectTV.setTextColor(Color.rgb(150, 150, 150));
									mSelectTV = null;
								}
							}
						});
						
						// The first tap on the box only gives it focus, so gaining focus selects it too
						otherAmountET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									v.callOnClick();
								}
							}
						});
						
						rowLayout.addView(otherAmountET);
					}else{
					/*
						固定的金额档位
					 */
						final TextView fixedAmountTV = new TextView(mActivity);
						tvllp = new LayoutParams(PurchaseUtils.getPXHeight(mActivity,260), PurchaseUtils.getPXWidth(mActivity,100));
						if (j % 3 != 0) {
							tvllp.setMargins(PurchaseUtils.getPXHeight(mActivity,20), 0, 0, 0);
						}
						fixedAmountTV.setLayoutParams(tvllp);
						//设置默认选中档位
						if (fixedAmount.equals(mSelectGear)) {
							// The preset equal to the default chosen by initFixedAmount starts
							// highlighted and becomes the current selection.
							mSelectTV = fixedAmountTV;
							fixedAmountTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
							fixedAmountTV.setTextColor(Color.rgb(51, 138, 236));
						}else{
							fixedAmountTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
							fixedAmountTV.setTextColor(Color.rgb(150, 150, 150));
						}
						
						fixedAmountTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,35));
						fixedAmountTV.setText(fixedAmount + " " +payOrder.getCurrencyName());
						fixedAmountTV.setGravity(Gravity.CENTER);
						
						//选择固定档位
						fixedAmountTV.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//重置上一个
								if (mSelectTV != null) {
									// Both earlier selections are reset to the unselected look,
									// because either one may be active.
									mSelectTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
									mSelectTV.setTextColor(Color.rgb(150, 150, 150));
								}
								if (mSelectET != null) {
									mSelectET.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
									mSelectET.setTextColor(Color.rgb(150, 150, 150));
								}
								//选择本次TV 赋值
								fixedAmountTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
								fixedAmountTV.setTextColor(Color.rgb(51, 138, 236));
								mSelectTV = fixedAmountTV;
								// Storing the raw amount string, without the currency suffix, lets
								// the pay button pass it straight to setPayAmount.
								mSelectGear = fixedAmount;
								mSelectET = null;
							}
						});
						
						rowLayout.addView(fixedAmountTV);
					}
					
					/*
						每行三个 换行
					 */
					if ((j + 1) % 3 == 0) {
						break;
					}
				}
				fixedAmountLayout.addView(rowLayout);
			}
			//初始隐藏 可选档位
			fixedAmountLayout.setVisibility(View.GONE);
			
			//点击展示档位
			payTipText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Revealing the grid is what turns on the chosen amount; it is never set back
					// to false, so hiding the panel does not undo it.
					useFixedAmount = true;
					fixedAmountLayout.setVisibility(View.VISIBLE);
				}
			});
			
			mainLayout.addView(fixedAmountLayout);
		}
		
		//确认支付按钮
		Button payBtn = new Button(mActivity);
		llp = new LayoutParams(PurchaseUtils.getPXHeight(mActivity,820), PurchaseUtils.getPXWidth(mActivity,125));
		llp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,25), 0, PurchaseUtils.getPXWidth(mActivity,65));
		payBtn.setLayoutParams(llp);
		payBtn.setPadding(0, 0, 0, 0);
		payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
		payBtn.setText(PurchaseUtils.getWords("confirm_and_pay"));
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));
		payBtn.setTextColor(Color.WHITE);
		payBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The input box takes priority over a preset. Its trimmed text must be a positive
				// number; otherwise the box's hint is shown and nothing is paid.
				if (useFixedAmount) {
					if (mSelectET != null) {
						String otherAmount = mSelectET.getText().toString().trim();
						XinydUtils.logE("mSelectET value ----> " + otherAmount);
						if (!otherAmount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(otherAmount) == 0) {
							XinydToastUtil.showMessage(mActivity, mSelectET.getHint().toString());
							return;
						}
						payOrder.setPayAmount(otherAmount);
					}else if (mSelectTV != null) {
						XinydUtils.logE("select gear ----> " + mSelectGear);
						payOrder.setPayAmount(mSelectGear);
					}
				}
				
				// The payment method's name picks the web payment flow. The callbacks show this
				// same cached panel again on onOpened, and on onClosed they always send false to
				// the outer listener, whatever isOpenOther was.
				DoPurchase.doWebPay(payOrder.getPayMethod().getMethodName(), payOrder, new OnControlWindowListener() {
					@Override
					public void onOpened() {
						showWindow();
					}
					@Override
					public void onClosed(boolean isOpenOther) {
						if (mOnControlWindowListener != null) {
							mOnControlWindowListener.onClosed(false);
						}
					}
				});
				// The panel is removed after the purchase call is made; in a click handler this
				// already runs on the UI thread, so runOnUiThread removes it right away.
				removeWindow();
			}
		});
		
		mainLayout.addView(payBtn);
		
		mWindow = mainLayout;
		return mWindow;
	}
	
	/**
	 * Does nothing until createWindow has built the view; mWindow is kept so a later showWindow
	 * adds the same view again.
	 */
	public void removeWindow() {
		if (mWindow != null) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mActivity.getWindowManager().removeView(mWindow);
					}
				});
			}
		}
	}
	
	/**
	 * balanceTV and needAmountTV must already exist, so createWindow has to run first, or the
	 * setText calls throw NullPointerException.
	 */
	private void updateUIAndVirAmount(PayOrder payOrder,String virtualAmount) {
		mBalance = virtualAmount;
		// The new amount due is the order amount minus the balance, formatted by
		// String.valueOf(double): 100 and 30 give "70.0", and a balance above the order amount
		// gives a negative value.
		mNeedAmount = String.valueOf(Double.parseDouble(payOrder.getPayAmount()) - Double.parseDouble(mBalance));
		
		balanceTV.setText(mBalance);
		needAmountTV.setText(String.valueOf(mNeedAmount));
		
		//更新静态变量中的余额
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		// Writes the new balance into the shared static map entry keyed by the payment method's
		// unique id, so other code reading PurchaseConstant.allVirBalance sees it; nothing changes
		// if there is no entry.
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if (vb != null) {
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			for (int i = 0; i < currencyList.size(); i++) {
				Currency currency = currencyList.get(i);
				// Every currency in that entry whose id matches the order's currency id gets the
				// new count, not just the first one found.
				if (payOrder.getCurrencyId().equals(currency.getCurrencyId())) {
					currency.setCurrencyCount(mBalance);
				}
			}
		}
		
	}
	
}
