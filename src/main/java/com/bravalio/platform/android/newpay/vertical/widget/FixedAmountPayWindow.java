/*
 * Shows a floating panel where the user picks one of a list of fixed pay amounts and confirms it.
 * The constructor works out the balance and the amount still owed, then preselects an amount.
 * createWindow builds and caches the view tree, and showWindow adds it to the activity's
 * WindowManager. The confirm button writes the chosen amount into the shared PayOrder, starts the
 * web purchase and removes the panel. The back area removes the panel and calls the listener's
 * onOpened instead.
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
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

public class FixedAmountPayWindow {

	private Activity mActivity;
	private View mWindow;
	private PayOrder payOrder;
	/**
	 * mBalance starts as "0", but the constructor replaces both strings with values computed from
	 * the order.
	 */
	private String mBalance = "0", mNeedAmount;
	private ArrayList<String> mAmountList = new ArrayList<String>();
	/**
	 * Number of three-cell rows in the grid, set once in initFixedAmount.
	 */
	private int rows = 0;
	/**
	 * The amount string that is highlighted now; the pay button sends it as the pay amount.
	 */
	private String mSelectGear;
	/**
	 * The cell currently highlighted; a click handler resets it before it highlights the clicked
	 * cell.
	 */
	private TextView mSelectTV;
	private Dialog loadingDialog;
	/**
	 * A view id, so the back text can be placed with RIGHT_OF relative to the back arrow.
	 */
	private static final int BACK_IMAGE_ID = 1; 
	private TextView balanceTV,needAmountTV;
	/**
	 * Gets onOpened when the user goes back, and is passed on to DoPurchase when paying; it may be
	 * null.
	 */
	private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;
	
	/**
	 * The order matters: initFixedAmount reads mNeedAmount, so initBalanceAndNeedAmount must run
	 * first. The list must be non-empty and hold numeric strings, because initFixedAmount parses
	 * its entries and falls back to its last element.
	 */
	public FixedAmountPayWindow(Activity activity, PayOrder payOrder,ArrayList<String> list,VerticalPayWindow.OnControlWindowListener listener) {
		mActivity = activity;
		this.payOrder = payOrder;
		mAmountList = list;
		mOnControlWindowListener = listener;
		initBalanceAndNeedAmount();
		initFixedAmount();
	}
	
	/**
	 * Rounds the row count up, so 3 cells fit in each row. It then preselects the first amount
	 * that covers the need, or the largest (last) entry if none does. Example: list 6, 30, 68, 128
	 * and need 50 give rows = 4/3+1 = 2 and select "68". A need of 200 selects "128".
	 */
	private void initFixedAmount(){
		int size = mAmountList.size();
		if(size%3 == 0){
			rows = size/3;
		}else{
			rows = size/3+1;
		}
		// Picks the first match in list order, so this is the smallest covering amount only if the
		// list is sorted ascending.
		for(int i = 0; i < size; i++){
			if(Double.parseDouble(mNeedAmount) <= Double.parseDouble(mAmountList.get(i))){
				mSelectGear = mAmountList.get(i);
				break;
			}
		}
		// Nothing covers the need, so the last entry is used; with an empty list get(-1) would
		// throw.
		if(TextUtils.isEmpty(mSelectGear)){
			mSelectGear = mAmountList.get(mAmountList.size()-1);
		}
	}
	
	/**
	 * Both values come back as numeric strings, and initFixedAmount and createWindow later parse
	 * them with Double.parseDouble.
	 */
	private void initBalanceAndNeedAmount(){
		mNeedAmount = PurchaseUtils.calculateNeedAmount(payOrder);
		mBalance = PurchaseUtils.getVirtualAmount(payOrder);
	}
	
	/**
	 * Any exception, for example from addView, is printed and swallowed, so the caller gets no
	 * signal that the panel did not appear.
	 */
	public void showWindow() {
		try {
			View window = createWindow();
			WindowManager.LayoutParams lp;
			// The width is the scaled 970 units used for the content as well, and the height wraps
			// the content. TYPE_APPLICATION_PANEL attaches it over the activity, and TRANSLUCENT
			// keeps the drawable background's transparency.
			lp = new WindowManager.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 970), LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					PixelFormat.TRANSLUCENT);

			lp.gravity = Gravity.CENTER;
			// The animation style is looked up by name in the resource package; if it is missing
			// getIdentifier returns 0 and no animation is applied.
			lp.windowAnimations = mActivity
					.getResources()
					.getIdentifier("window_show_style", "style",
							Constant.resPackageName);
			mActivity.getWindowManager().addView(window, lp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the view once: navigation bar, balance line, the amount grid when something is still
	 * owed, and the pay button. Later calls return the cached view, so the texts reflect the
	 * values at first build.
	 */
	public View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		
		// The loading dialog is created here but not shown anywhere in this class.
		loadingDialog = XinydUtils.createLoadingDialog(mActivity,
				XinydUtils.getWords("loading"), "pay_loading");
		

		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 970),
				LayoutParams.WRAP_CONTENT));

		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams navigationBarLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		navigationBarLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 40),
				PurchaseUtils.getPXWidth(mActivity, 55), 0, 0);
		navigationBar.setLayoutParams(navigationBarLp);

		RelativeLayout backLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLayout.setLayoutParams(backLayoutLp);
		// Removes the panel and then asks the listener to show the previous window again.
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeWindow();
				if(mOnControlWindowListener != null){
					mOnControlWindowListener.onOpened();
				}
			}
		});
		ImageView backImage = new ImageView(mActivity);
		RelativeLayout.LayoutParams backImageLp = new RelativeLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 22),
				PurchaseUtils.getPXWidth(mActivity, 32));
		backImageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backImage.setLayoutParams(backImageLp);
		backImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back"));
		backImage.setId(BACK_IMAGE_ID);
		
		TextView backText = new TextView(mActivity);
		RelativeLayout.LayoutParams backTextLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backTextLp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
		backTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 16), 0, 0, 0);
		backText.setLayoutParams(backTextLp);
		backText.setText(PurchaseUtils.getWords("back_to_upper"));
		backText.setTextColor(Color.rgb(149, 149, 149));
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 40));
		backLayout.addView(backImage);
		backLayout.addView(backText);

		
		TextView selectPMText = new TextView(mActivity);
		RelativeLayout.LayoutParams selectPMTextLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		selectPMTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectPMText.setLayoutParams(selectPMTextLp);
		selectPMText.setText(PurchaseUtils.getWords("confirm_pay_info"));
		selectPMText.setTextColor(Color.rgb(27,27,27));
		selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 45));

		
		navigationBar.addView(backLayout);
		navigationBar.addView(selectPMText);
		
		LinearLayout balanceLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams balanceLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		balanceLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75),
				PurchaseUtils.getPXWidth(mActivity, 65),
				PurchaseUtils.getPXHeight(mActivity, 75),
				0);
		balanceLayout.setLayoutParams(balanceLp);
		
		TextView text1 = new TextView(mActivity);
		text1.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		text1.setTextColor(Color.rgb(49,49,49));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 35));
		text1.setText(PurchaseUtils.getWords("current_balance"));
		
		balanceTV = new TextView(mActivity);
		balanceTV.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		balanceTV.setTextColor(Color.rgb(49,49,49));
		balanceTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 35));
		balanceTV.setText(mBalance);
		balanceTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		TextView currency1 = new TextView(mActivity);
		LinearLayout.LayoutParams currency1Lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		currency1Lp.setMargins(PurchaseUtils.getPXHeight(mActivity, 10), 0, 0, 0);
		currency1.setLayoutParams(currency1Lp);
		currency1.setTextColor(Color.rgb(49,49,49));
		currency1.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 35));
		currency1.setText(payOrder.getCurrencyName());

		TextView text2 = new TextView(mActivity);
		LinearLayout.LayoutParams text2Lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text2Lp.setMargins(PurchaseUtils.getPXHeight(mActivity, 30), 0, 0, 0);
		text2.setLayoutParams(text2Lp);
		text2.setTextColor(Color.rgb(49,49,49));
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 35));
		text2.setText(PurchaseUtils.getWords("still_need_pay"));
		
		needAmountTV = new TextView(mActivity);
		needAmountTV.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		needAmountTV.setTextColor(Color.RED);
		needAmountTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 35));
		needAmountTV.setText(mNeedAmount);
		needAmountTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		
		
		TextView currency2 = new TextView(mActivity);
		LinearLayout.LayoutParams currency2Lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		currency2Lp.setMargins(PurchaseUtils.getPXHeight(mActivity, 10), 0, 0, 0);
		currency2.setLayoutParams(currency2Lp);
		currency2.setTextColor(Color.rgb(49,49,49));
		currency2.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 35));
		currency2.setText(payOrder.getCurrencyName());
		
		balanceLayout.addView(text1);
		balanceLayout.addView(balanceTV);
		balanceLayout.addView(currency1);
		balanceLayout.addView(text2);
		balanceLayout.addView(needAmountTV);
		balanceLayout.addView(currency2);
		
		mainLayout.addView(navigationBar);
		mainLayout.addView(balanceLayout);
		
		// When nothing is owed, the tip text and grid are left out. The pay button is still added
		// and still sends mSelectGear, which the constructor always set.
		if(Double.parseDouble(mNeedAmount) != 0){
			TextView payTipText = new TextView(mActivity);
			LinearLayout.LayoutParams payTipTextLp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			payTipTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75),
					PurchaseUtils.getPXWidth(mActivity, 65),
					PurchaseUtils.getPXHeight(mActivity, 75),
					0);
			payTipText.setLayoutParams(payTipTextLp);
			payTipText.setTextColor(Color.rgb(49,49,49));
			payTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 40));
			payTipText.setText(PurchaseUtils.getWords("pay_amount"));
			mainLayout.addView(payTipText);
			
			LinearLayout fixedAmountLayout = new LinearLayout(mActivity);
			LinearLayout.LayoutParams fixedAmountLayoutLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			fixedAmountLayoutLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75),
					PurchaseUtils.getPXWidth(mActivity, 45),
					PurchaseUtils.getPXHeight(mActivity, 75),
					0);
			fixedAmountLayout.setLayoutParams(fixedAmountLayoutLp);
			fixedAmountLayout.setOrientation(LinearLayout.VERTICAL);
			
			// Each row starts at index i*3 and stops after the cell whose index is 2 mod 3, or at
			// the end of the list. With 4 amounts, row 0 holds indexes 0 to 2 and row 1 holds
			// index 3.
			for(int i = 0; i < rows; i++){
				LinearLayout rowLayout = new LinearLayout(mActivity);
				LinearLayout.LayoutParams rowLayoutLp = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rowLayoutLp.setMargins(0, 0, 0, PurchaseUtils.getPXWidth(mActivity, 40));
				rowLayout.setLayoutParams(rowLayoutLp);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				for(int j = i*3; j < mAmountList.size(); j++){
					final String fixedAmount = mAmountList.get(j);
					final TextView fixedAmountTV = new TextView(mActivity);
					LinearLayout.LayoutParams fixedAmountTVLp = new LayoutParams(
							PurchaseUtils.getPXHeight(mActivity, 260), PurchaseUtils.getPXWidth(mActivity, 100));
					// Only the first cell of a row has no left margin, which keeps the rows
					// aligned on the left.
					if(j%3 != 0){
						fixedAmountTVLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 20), 0, 0, 0);
					}
					fixedAmountTV.setLayoutParams(fixedAmountTVLp);
					// If the list holds the same string twice, every equal cell is highlighted and
					// mSelectTV ends on the last one.
					if(fixedAmount.equals(mSelectGear)){
						mSelectTV = fixedAmountTV;
						fixedAmountTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
						fixedAmountTV.setTextColor(Color.rgb(51, 138, 236));
					}else{
						fixedAmountTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
						fixedAmountTV.setTextColor(Color.rgb(150, 150, 150));
					}
					fixedAmountTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity, 35));
					fixedAmountTV.setText(fixedAmount+" "+payOrder.getCurrencyName());
					fixedAmountTV.setGravity(Gravity.CENTER);
					// Moves the highlight from the old cell to this one and records its amount.
					// mSelectTV is not null here, because the preselected amount always matches
					// one cell.
					fixedAmountTV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mSelectTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
							mSelectTV.setTextColor(Color.rgb(150, 150, 150));
							fixedAmountTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
							fixedAmountTV.setTextColor(Color.rgb(51, 138, 236));
							mSelectTV = fixedAmountTV;
							mSelectGear = fixedAmount;
						}
					});
					
					rowLayout.addView(fixedAmountTV);
					
					// Ends the row after its third cell.
					if((j+1)%3 == 0){//每行最多三個
						break;
					}
				}
				
				
				fixedAmountLayout.addView(rowLayout);
			}
			
			mainLayout.addView(fixedAmountLayout);
		}
		
		Button payBtn = new Button(mActivity);
		LinearLayout.LayoutParams payBtnLP = new LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 820), PurchaseUtils.getPXWidth(mActivity, 125));
		payBtnLP.setMargins(PurchaseUtils.getPXHeight(mActivity, 75),
				PurchaseUtils.getPXWidth(mActivity, 25), 0,
				PurchaseUtils.getPXWidth(mActivity, 65));
		payBtn.setLayoutParams(payBtnLP);
		payBtn.setPadding(0, 0, 0, 0);
		payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(
				mActivity, "pay_button_background"));
		payBtn.setText(PurchaseUtils
				.getWords("confirm_and_pay"));
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PurchaseUtils.getPXWidth(mActivity, 45));
		payBtn.setTextColor(Color.WHITE);
		// Logs the choice, stores it in the shared order, starts the web payment for the order's
		// method and then removes the panel.
		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XinydUtils.logE("select gear ----> "+mSelectGear);
				payOrder.setPayAmount(mSelectGear);
				DoPurchase.doWebPay(payOrder.getPayMethod().getMethodName(), payOrder,mOnControlWindowListener);
				removeWindow();
			}
		});

		mainLayout.addView(payBtn);
		
		mWindow = mainLayout;

		return mWindow;
	}
	

	/**
	 * The removal is posted to the UI thread so it can be called from any thread. mWindow is kept,
	 * so a later showWindow re-adds the same cached view.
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
	 * Works only after createWindow, because it writes to balanceTV and needAmountTV. It changes
	 * mNeedAmount but does not rebuild the grid or the selection.
	 */
	private void updateUIAndVirAmount(PayOrder payOrder,String virtualAmount){
		mBalance = virtualAmount;
		// Recomputed as pay amount minus balance and formatted as a double, so pay "100" and
		// balance "30" give "70.0".
		mNeedAmount = String.valueOf(Double.parseDouble(payOrder.getPayAmount())-Double.parseDouble(mBalance));
		balanceTV.setText(mBalance);
		needAmountTV.setText(String.valueOf(mNeedAmount));
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		// Keeps the shared per-method balance cache in line with the new balance for this order's
		// currency; methods missing from the map are skipped.
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if(vb != null){
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			for(int i = 0; i < currencyList.size(); i++){
				Currency currency = currencyList.get(i);
				if(payOrder.getCurrencyId().equals(currency.getCurrencyId())){
					currency.setCurrencyCount(mBalance);
				}
			}
		}
	}
	
}
