/*
 * Shows a full-screen dimmed overlay with a card that reports a finished payment: the amount paid,
 * taken from the order, and a balance string passed in by the caller. showWindow first locks the
 * activity's orientation when none is requested, then adds the cached view built by createWindow.
 * The back-to-game button writes the new balance into the cached virtual balance entries that
 * match the order's payment method and currency. It then removes the overlay.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

public class PayCompleteWindow{
	private Activity mActivity;
	private View mWindow;
	private PayOrder payOrder;
	/**
	 * Balance text shown on the card and copied into the matching Currency entries when the button
	 * is pressed.
	 */
	private String virAmount = "0";
	
	public PayCompleteWindow(Activity activity, PayOrder payOrder, String virAmount){
		this.mActivity = activity;
		this.payOrder = payOrder;
		this.virAmount = virAmount;
	}
	
	public void showWindow(boolean isAutoOrientation){
		// Only when the activity has no fixed orientation request (negative values such as
		// UNSPECIFIED, -1) is one forced: landscape when isAutoOrientation is true, portrait
		// otherwise. An orientation the activity already requested is left untouched.
		if(mActivity.getRequestedOrientation()< 0){
			int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			if(!isAutoOrientation){
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			mActivity.setRequestedOrientation(orientation);
		}
		
		try {
			View mView = createWindow();
			// MATCH_PARENT in both directions lets the translucent mask cover the whole screen
			// behind the centered card. A failure while building or adding the view is swallowed,
			// and no overlay appears.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				PixelFormat.TRANSLUCENT);
			
			params.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(mView, params);
		} catch (Exception e) {
		}
	}
	
	public View createWindow(){
		if(mWindow != null){
			return mWindow;
		}
		
		LinearLayout maskLayout = new LinearLayout(mActivity);
		maskLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Alpha 0x80 is 128 of 255, a black mask at about half opacity.
		maskLayout.setBackgroundColor(Color.argb(0x80, 0x00, 0x00, 0x00));
		maskLayout.setGravity(Gravity.CENTER);
		
		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 300),LayoutParams.WRAP_CONTENT));
		mainLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 15));
		
		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
		navigationBar.setBackgroundColor(Color.TRANSPARENT);
		navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5));
		
		TextView back = new TextView(mActivity);
		RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		back.setLayoutParams(backLp);
		Drawable backPic = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_succeed");
		// setCompoundDrawables draws a drawable only when its bounds are set, so the bounds are
		// given from the minimum size here. If the resource lookup returns null, this line throws
		// inside showWindow's try, and the overlay is not shown.
		backPic.setBounds(0, 0, backPic.getMinimumWidth(), backPic.getMinimumHeight());
		back.setCompoundDrawables(backPic, null, null, null);
		back.setText(PurchaseUtils.getWords("pay_success"));
		back.setTextColor(Color.BLACK);
		// The single-argument setTextSize uses scaled pixels (sp), unlike the dip2px pixel values
		// used for the layout sizes.
		back.setTextSize(13);
		
		navigationBar.addView(back);
		
		View lineView = new View(mActivity);
		LinearLayout.LayoutParams lineViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 1));
		lineViewLp.setMargins(0, XinydUtils.dip2px(mActivity, 5), 0, XinydUtils.dip2px(mActivity, 5));
		lineView.setLayoutParams(lineViewLp);
		lineView.setBackgroundColor(Color.rgb(205, 205, 205));
		
		LinearLayout payArea = new LinearLayout(mActivity);
		LinearLayout.LayoutParams payAreaLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		payArea.setLayoutParams(payAreaLp);
		payArea.setPadding(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15));
		payArea.setOrientation(LinearLayout.VERTICAL);
		payArea.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView tips = new TextView(mActivity);
		tips.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 270),LayoutParams.WRAP_CONTENT));
		// The localized label and the order's pay amount are joined directly, with no separator
		// added.
		tips.setText(PurchaseUtils.getWords("had_pay_amount") + payOrder.getPayAmount());
		tips.setTextSize(15);
		tips.setTextColor(Color.BLACK);
		tips.setPadding(XinydUtils.dip2px(mActivity, 15), 0, 0, 0);
		
		TextView balance = new TextView(mActivity);
		balance.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 270),LayoutParams.WRAP_CONTENT));
		balance.setText(PurchaseUtils.getWords("account_balance") + virAmount);
		balance.setTextSize(15);
		balance.setTextColor(Color.BLACK);
		balance.setPadding(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 15), 0, 0);
		
		View lineView1 = new View(mActivity);
		// Reuses the same LayoutParams object as lineView, so both divider lines share one set of
		// margins. A change to it affects both lines.
		lineView1.setLayoutParams(lineViewLp);
		lineView1.setBackgroundColor(Color.rgb(205, 205, 205));
		
		Button payBtn = new Button(mActivity);
		LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 280), XinydUtils.dip2px(mActivity, 40));
		payBtnLP.setMargins(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10), 0, 0);
		payBtn.setLayoutParams(payBtnLP);
		payBtn.setPadding(0, 0, 0, 0);
		payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
		payBtn.setText(PurchaseUtils.getWords("back_to_game"));
		payBtn.setTextSize(20);
		payBtn.setTextColor(Color.WHITE);
		// Every Currency in the list whose id equals the order's currency id is updated, not only
		// the first. The overlay is removed only when a balance entry exists for the payment
		// method; with no entry it stays up. A null payment method or currency id throws here, and
		// the exception is caught and printed, which also leaves the overlay shown.
		payBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//刷新虚拟币余额
				try {
					PayMethod payMethod = payOrder.getPayMethod();
					String paymentUniqueId = payMethod.getPaymentUniqueId();
					String currencyId = payOrder.getCurrencyId();
					VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
					if(virBalance != null){
						ArrayList<Currency> currencyList = virBalance.getCurrencyList();
						for (int i = 0; i < currencyList.size(); i++) {
							Currency currency = currencyList.get(i);
							if(currencyId.equals(currency.getCurrencyId())) {
								currency.setCurrencyCount(virAmount);
							}
						}
						
						removeWindow();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mainLayout.addView(navigationBar);
		mainLayout.addView(lineView);
		mainLayout.addView(tips);
		mainLayout.addView(balance);
		mainLayout.addView(lineView1);
		mainLayout.addView(payBtn);
		
		maskLayout.addView(mainLayout);
		
		// The cache holds the mask, not the card, so removeWindow takes away the dim background
		// and the card together.
		mWindow = maskLayout;
		return mWindow;
	}
	
	/**
	 * Does nothing if createWindow never ran. The removal runs on the UI thread so the button
	 * handler and any other caller use the same path.
	 */
	public void removeWindow(){
		if(mWindow != null && mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.getWindowManager().removeView(mWindow);
				}
			});
		}
	}
	
}
