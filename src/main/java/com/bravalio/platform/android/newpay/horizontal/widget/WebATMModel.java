/*
 * Builds a fixed information panel for a payment method and collects no input of its own. A scroll
 * area holds four text lines, an instruction, a hint, a tip heading with an icon and the tip body,
 * and a pay button sits below it. The constructor stores the order parameters and builds the view
 * at once. The button passes those parameters to PurchaseUtils.pay. getView hands the finished
 * view to the caller.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

public class WebATMModel {
	/**
	 * Null until initView runs in the constructor; after that it holds the root layout.
	 */
	private View mView;
	private Activity mActivity;
	private PayMethod mPayMethod;
	private String mCurrencyName;
	private String mCurrencyId;
	private String mPayAmount;
	private String mServerId;
	private String mGiftbagId;
	
	/**
	 * 
	 * @param activity
	 * @param payMethod 支付方式结构体
	 * @param currencyId 虚拟币id
	 * @param currencyName 虚拟币名称
	 * @param payAmount 支付金额
	 * @param serverId 服务器id
	 * @param giftbagId 商品id
	 */
	public WebATMModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount, String serverId, String giftbagId) {
		this.mActivity = activity;
		this.mPayMethod = payMethod;
		this.mCurrencyId = currencyId;
		this.mCurrencyName = currencyName;
		this.mPayAmount = payAmount;
		this.mServerId = serverId;
		this.mGiftbagId = giftbagId;
		// Called last, after every field is set; the click handler reads those fields when it
		// fires.
		initView();
	}
	
	/**
	 * Uses the same sizes as OneCardModel: a 1080x470 scroll area and a 1080x150 button, both in
	 * PurchaseUtils design units with a 25-unit gap between them.
	 */
	private void initView() {
		if (mView == null) {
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
			
			TextView text1 = new TextView(mActivity);			//text1
			text1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text1.setTextColor(Color.rgb(49, 49, 49));
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
			text1.setText(PurchaseUtils.getWords("web_atm_text1"));
			
			// text4 is shown second, directly under text1, because the views are added in the
			// order text1, text4, text2, text3.
			TextView text4 = new TextView(mActivity);			//text4
			LayoutParams text4Lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text4Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 10), 0, 0);
			text4.setLayoutParams(text4Lp);
			text4.setTextColor(Color.rgb(150, 150, 150));
			text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 30));
			text4.setText(PurchaseUtils.getWords("web_atm_text2"));
			
			TextView text2 = new TextView(mActivity);			//text2
			LayoutParams text2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The 85-unit top margin sets the tip block apart from the two instruction lines above
			// it.
			text2Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 85), 0, 0);
			text2.setLayoutParams(text2Lp);
			text2.setTextColor(Color.rgb(240, 167, 9));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
			// Both sides use getPXHeight, so the icon stays square whatever the screen's aspect
			// ratio.
			tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXHeight(mActivity, 40));
			text2.setCompoundDrawables(tip, null, null, null);
			text2.setText(PurchaseUtils.getWords("common_text2"));
			text2.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
			
			TextView text3 = new TextView(mActivity);			//text3
			LayoutParams text3Lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text3Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 10), 0, 0);
			text3.setLayoutParams(text3Lp);
			text3.setTextColor(Color.rgb(150, 150, 150));
			text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
			text3.setText(PurchaseUtils.getWords("common_text3"));
			
			main.addView(text1);
			main.addView(text4);
			main.addView(text2);
			main.addView(text3);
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
					// Sends the values stored at construction, with fixed empty strings and false
					// for the remaining arguments. Unlike OneCardModel, it shows no loading dialog
					// and does not handle the result here.
					PurchaseUtils.pay(mPayMethod, mServerId, mGiftbagId, "", false, mPayAmount, mCurrencyId, mCurrencyName, "");
				}
			});

			// The scroll area and button stack vertically inside mainLL, which becomes the view
			// returned by getView.
			mainLL.addView(payMethodSV);
			mainLL.addView(pay);
			mView = mainLL;
		}
	}
	

	/**
	 * 获取view
	 * @return mView
	 */
	public View getView() {
		// Returns the same view on every call; the caller is responsible for placing it in a
		// window.
		return this.mView;
	}
	
}
