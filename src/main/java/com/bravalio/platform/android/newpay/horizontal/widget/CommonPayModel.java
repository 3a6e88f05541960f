/*
 * Builds, once in the constructor, a white vertical screen for a single pay method: a fixed-height
 * scroll area holding three text lines, followed by a pay button. The button passes the stored
 * method to PurchaseUtils.pay, together with the currency, amount, server and giftbag values given
 * at construction. The sizes and colours match CombineModel, but there is no tile grid or
 * selection state. removeWindow detaches the screen's root from the activity's window manager.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

public class CommonPayModel {
	
	/**
	 * The one method that every press of the pay button charges; it stays fixed for the life of
	 * this object.
	 */
	private PayMethod mPayMethod;
	private Activity mActivity;
	private View mView;
	private String mCurrencyId;
	private String mCurrencyName;
	private String mPayAmount;
	private String mServerId;
	private String mGiftbagId;
	
	public CommonPayModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount, String serverId, String giftbagId) {
		mActivity = activity;
		mPayMethod = payMethod;
		mCurrencyId = currencyId;
		mCurrencyName = currencyName;
		mPayAmount = payAmount;
		mServerId = serverId;
		mGiftbagId = giftbagId;
		// initView runs last in the constructor, so every field it and the pay listener read is
		// already set when the view is built.
		initView();
	}

	private void initView() {
		// Builds the tree only when none exists yet, and getView returns that single instance.
		if(mView == null) {
			LinearLayout mainLL = new LinearLayout(mActivity);
			mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mainLL.setBackgroundColor(Color.WHITE);
			mainLL.setOrientation(LinearLayout.VERTICAL);
			
				ScrollView payMethodSV = new ScrollView(mActivity);
				LinearLayout.LayoutParams payMethodSVLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 470));
				payMethodSV.setLayoutParams(payMethodSVLp);
				payMethodSV.setHorizontalScrollBarEnabled(false);
					LinearLayout main = new LinearLayout(mActivity);
					main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					main.setBackgroundColor(Color.WHITE);
					main.setOrientation(LinearLayout.VERTICAL);
					
					TextView text1 = new TextView(mActivity);
					text1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					text1.setTextColor(Color.rgb(49, 49, 49));
					text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
					// All three texts come from PurchaseUtils.getWords keys. CombineModel, by
					// contrast, uses the literal "Card:" for its first line.
					text1.setText(PurchaseUtils.getWords("common_text1"));
					TextView text2 = new TextView(mActivity);
					LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					text2Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 85), 0, 0);
					text2.setLayoutParams(text2Lp);
					text2.setTextColor(Color.rgb(240, 167, 9));
					text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
					Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
					// The bounds are set by hand because setCompoundDrawables draws with existing
					// bounds. Without this, the tip icon would have zero size.
					tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXHeight(mActivity, 40));
					text2.setCompoundDrawables(tip, null, null, null);
					text2.setText(PurchaseUtils.getWords("common_text2"));
					text2.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
					TextView text3 = new TextView(mActivity);
					LinearLayout.LayoutParams text3Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					text3Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 10), 0, 0);
					text3.setLayoutParams(text3Lp);
					text3.setTextColor(Color.rgb(150, 150, 150));
					text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
					text3.setText(PurchaseUtils.getWords("common_text3"));
				
				main.addView(text1);
				main.addView(text2);
				main.addView(text3);
				
				payMethodSV.addView(main);
			
		
			Button pay = new Button(mActivity);
	    	// The button spans the same 1080-unit width as the scroll area and sits 25 units below
	    	// it.
	    	LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
	    	payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
	    	pay.setLayoutParams(payLp);
	    	pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
	    	pay.setText(PurchaseUtils.getWords("recharge"));
	    	pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
	    	pay.setTextColor(Color.WHITE);
	    	pay.setPadding(0, 0, 0, 0);
	    	pay.setOnClickListener(new View.OnClickListener() {
	    		
	    		@Override
	    		public void onClick(View v) {
	    			// The two empty strings and false are fixed arguments. Only the method,
	    			// server, giftbag, amount and currency values change from one instance to
	    			// another.
	    			PurchaseUtils.pay(mPayMethod, mServerId, mGiftbagId, "", false, mPayAmount, mCurrencyId, mCurrencyName, "");
	    		}
	    	});
	    	
			mainLL.addView(payMethodSV);
			mainLL.addView(pay);
			
			mView = mainLL;
		}
	}
	
	public View getView() {
		return mView;
	}
	
	public void removeWindow() {
		// Removes mView's root view rather than mView itself, so it expects that root to have been
		// added through this activity's WindowManager. WindowManager throws
		// IllegalArgumentException for a view it does not hold.
		mActivity.getWindowManager().removeView(mView.getRootView());
	}
}
