/*
 * Shows the outcome of a purchase as an overlay added straight to the activity's WindowManager
 * rather than to its layout. The constructor fixes the message, success flag and listener.
 * showWindow gets its view from createWindow, which builds it once and caches it, and adds it full
 * screen. On success the text names the current gift bag in bold; otherwise the given error
 * message is shown. Pressing confirm calls onClosed(false) on the listener and then removes the
 * overlay on the UI thread.
 */
package com.bravalio.platform.android.newpay.horizontal;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;

public class PayResultWindow {

	private Activity mActivity;
	/**
	 * Cached root view: once it is set, createWindow returns it unchanged, so the message and flag
	 * are read only at the first build.
	 */
	private View mWindow;
	private String mErrorMsg;
	private boolean mBuySuccess = false;
	
	private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;
	
	private static final int TIP_TEXTVIEW_ID = 0x1000;
	/**
	 * Given to the confirm button so the content text can be placed above it with
	 * RelativeLayout.ABOVE.
	 */
	private static final int CONFIRM_BUTTON_ID = 0x1001;
	
	/**
	 * errorMsg is shown only when buySuccess is false; listener may be null, and every call on it
	 * is null-checked.
	 */
	public PayResultWindow(Activity activity, String errorMsg, boolean buySuccess, VerticalPayWindow.OnControlWindowListener listener) {
		mActivity = activity;
		mErrorMsg = errorMsg;
		mBuySuccess = buySuccess;
		mOnControlWindowListener = listener;
	}
	
	/**
	 * Builds and adds views directly instead of posting to the UI thread as removeWindow does, so
	 * it is called from the UI thread.
	 */
	public void showWindow() {
		try {
			View window = createWindow();
			
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			wmParams.width = LayoutParams.MATCH_PARENT;
			wmParams.height = LayoutParams.MATCH_PARENT;
			// A panel window over the activity; MATCH_PARENT on both sides lets the dimming mask
			// cover the whole screen.
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			// TRANSLUCENT keeps the half-transparent mask see-through rather than drawn over
			// opaque black.
			wmParams.format = PixelFormat.TRANSLUCENT;
			wmParams.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(window, wmParams);
		} catch (Exception e) {
			e.printStackTrace();
			// No result shows: the caller hears as when the result is confirmed
			if (mOnControlWindowListener != null) {
				mOnControlWindowListener.onClosed(false);
			}
		}
	}
	
	public View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		LinearLayout maskLayout = new LinearLayout(mActivity);
		maskLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Black at alpha 128, a half-transparent dimming mask.
		maskLayout.setBackgroundColor(0x80000000);
		maskLayout.setGravity(Gravity.CENTER);
		
		RelativeLayout mainLayout = new RelativeLayout(mActivity);
		// The panel size comes from getPXWidth and getPXHeight applied to 1120 and 710; every size
		// and margin below goes through the same two calls.
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				PurchaseUtils.getPXWidth(mActivity, 1120),
				PurchaseUtils.getPXHeight(mActivity, 710)));
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		
		// 标题
		TextView tipTV = new TextView(mActivity);
		RelativeLayout.LayoutParams tipTVLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipTVLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tipTVLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tipTVLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), PurchaseUtils.getPXHeight(mActivity, 35), 0, 0);
		tipTV.setLayoutParams(tipTVLp);
		tipTV.setText(PurchaseUtils.getWords("pay_result_tip"));
		tipTV.setTextColor(Color.rgb(49, 49, 49));
		// The unit is raw pixels (COMPLEX_UNIT_PX) because the value already comes from
		// getPXHeight.
		tipTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
		
		// 内容
		TextView content = new TextView(mActivity);
		RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// RelativeLayout resolves this rule at layout time, so it works even though the button
		// gets CONFIRM_BUTTON_ID only further down.
		contentLp.addRule(RelativeLayout.ABOVE, CONFIRM_BUTTON_ID);
		contentLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 250), 0, 0);
		content.setLayoutParams(contentLp);
		content.setTextColor(Color.rgb(149, 149, 149));
		content.setMaxWidth(PurchaseUtils.getPXWidth(mActivity, 1020));
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
		// On success the gift bag name is read from the shared PurchaseConstant.currentGiftbag,
		// not from the constructor, so that value has to be set before the first build.
		if (mBuySuccess) {
			Drawable paySuccessIcon = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_success");
			// Compound drawables are drawn only with bounds set by hand; here the icon keeps its
			// own minimum size.
			paySuccessIcon.setBounds(0, 0, 
					paySuccessIcon.getMinimumWidth(), paySuccessIcon.getMinimumHeight());
			content.setCompoundDrawables(paySuccessIcon, null, null, null);
			content.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
			// The name is wrapped in bold black font tags and the whole string is parsed by
			// Html.fromHtml, so markup inside the name or the two word strings is interpreted as
			// well.
			String text = PurchaseUtils.getWords("pay_success_1") +
					"<b><font color='#000000'>" + PurchaseConstant.currentGiftbag.getGiftbagName() +
					"</font></b>" + PurchaseUtils.getWords("pay_success_2");
			content.setText(Html.fromHtml(text));
		} else {
			content.setText(mErrorMsg);
		}
		content.setGravity(Gravity.CENTER);
		
		// 确定按钮
		Button confirm = new Button(mActivity);
		RelativeLayout.LayoutParams confirmLp = new RelativeLayout.LayoutParams(
				PurchaseUtils.getPXWidth(mActivity, 1010), PurchaseUtils.getPXHeight(mActivity, 140));
		confirmLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		confirmLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		confirmLp.setMargins(0, 0, 0, PurchaseUtils.getPXHeight(mActivity, 50));
		confirm.setId(CONFIRM_BUTTON_ID);
		confirm.setLayoutParams(confirmLp);
		confirm.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
		confirm.setText(PurchaseUtils.getWords("confirm"));
		confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
		confirm.setTextColor(Color.WHITE);
		confirm.setPadding(0, 0, 0, 0);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is called before the removal is posted, so it runs while the
				// overlay is still on screen.
				if (mOnControlWindowListener != null) {
					mOnControlWindowListener.onClosed(false);
				}
				removeWindow();
			}
		});
		
		mainLayout.addView(tipTV);
		mainLayout.addView(content);
		mainLayout.addView(confirm);
		
		maskLayout.addView(mainLayout);
		
		mWindow = maskLayout;
		return mWindow;
	}
	
	/**
	 * Removal is posted through runOnUiThread, so any thread may call this; mWindow is kept, so a
	 * later showWindow would reuse the same view.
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
}
