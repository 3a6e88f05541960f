/*
 * Builds and shows a panel over the activity that lists bank transfer details, with a back control
 * at the top. createWindow assembles the view tree in code and caches it in mWindow. showWindow
 * adds that cached tree to the activity's WindowManager, and removeWindow takes it off again on
 * the UI thread. The back control removes the panel and then notifies the listener given to the
 * constructor. Because the view is cached, every show after a remove re-adds the same view
 * instance, so the texts are read only once.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;

public class BankPayInfoWindow {
	/**
	 * View id given to the back arrow so the label beside it can be positioned with RIGHT_OF; it
	 * only needs to be unique among the children of the back control's RelativeLayout.
	 */
	private static final int BACK_IMAGE_ID = 1;

	/**
	 * Root of the built panel, set on the first createWindow call and never cleared, so later
	 * calls reuse it and removeWindow knows what to detach.
	 */
	private View mWindow;
	private Activity mActivity;

	/**
	 * Optional callback; a null value is allowed, and the back handler checks for it before
	 * calling onOpened.
	 */
	private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;


	public BankPayInfoWindow(Activity activity, VerticalPayWindow.OnControlWindowListener onControlWindowListener) {
		mActivity = activity;
		this.mOnControlWindowListener = onControlWindowListener;
	}

	/**
	 * Any exception while building or attaching the panel is caught and dropped, so a failed show
	 * leaves nothing on screen and reports nothing. Calling this again while the cached view is
	 * still attached makes addView fail, and that failure is also caught here.
	 */
	public void showWindow() {
        try {
            View createdWindow = createWindow();

            // Constructor argument order is width, height, type, flags, format, so the window is
            // getPXHeight(970) wide and getPXWidth(900) tall, drawn as an application panel that
            // keeps the screen on.
            LayoutParams params = new LayoutParams(PurchaseUtils.getPXHeight(mActivity, 970),
                    PurchaseUtils.getPXWidth(mActivity, 900), LayoutParams.TYPE_APPLICATION_PANEL, LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.CENTER;

            // Looks the animation style up by name in the configured resource package. If no such
            // style exists, getIdentifier returns 0 and the window opens without an animation.
            params.windowAnimations = mActivity.getResources().getIdentifier("window_show_style", "style",
                    Constant.resPackageName);

            // Attaches the root directly to the window manager rather than to the activity's
            // layout; removeWindow must later detach it the same way.
            mActivity.getWindowManager().addView(createdWindow, params);
        } catch (Exception e) {

        }
	}

	public View createWindow() {
		// Returns the cached tree, so texts fetched through PurchaseUtils.getWords are not
		// refreshed on later shows.
		if (mWindow != null) {
			return mWindow;
		}
		// Vertical column that stacks the navigation bar and then six label/value rows, in the
		// order they are added at the end of this method.
		LinearLayout bg = new LinearLayout(mActivity);
		bg.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 970),PurchaseUtils.getPXWidth(mActivity, 1195)));
		bg.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		bg.setOrientation(LinearLayout.VERTICAL);
		

		RelativeLayout navigationLayout = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams navigationParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Left and top margins are given in design units and scaled by PurchaseUtils before use.
		navigationParams.setMargins(PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXWidth(mActivity, 55), 0, 0);

		navigationLayout.setLayoutParams(navigationParams);
		
		RelativeLayout backLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		backLayout.setLayoutParams(backLayoutParams);
		// The whole back group, arrow and label together, is the touch target. The handler removes
		// the panel before notifying the listener.
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				removeWindow();
				if (mOnControlWindowListener != null) {
					mOnControlWindowListener.onOpened();
				}
			}
		});
		
		ImageView backImg = new ImageView(mActivity);
		RelativeLayout.LayoutParams backImgParams = new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 22), PurchaseUtils.getPXWidth(mActivity, 32));
		backImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backImg.setLayoutParams(backImgParams);
		backImg.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back"));
		// Must be set before the label's RIGHT_OF rule is resolved at layout time; without it the
		// label would not sit beside the arrow.
		backImg.setId(BACK_IMAGE_ID);

		TextView backContent = new TextView(mActivity);
		RelativeLayout.LayoutParams backContentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the "back" text to the right of the arrow, with a scaled gap of 16 units.
		backContentParams.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
		backContentParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backContentParams.setMargins(PurchaseUtils.getPXHeight(mActivity, 16), 0, 0, 0);
		backContent.setLayoutParams(backContentParams);
		backContent.setText(PurchaseUtils.getWords("back_to_upper"));
		backContent.setTextColor(Color.rgb(149, 149, 149));
		backContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));

		backLayout.addView(backImg);
		backLayout.addView(backContent);

		TextView navigationContent = new TextView(mActivity);
		RelativeLayout.LayoutParams navigationContentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centers the title across the full bar width independently of the back group, which is
		// pinned to the left edge.
		navigationContentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		navigationContent.setLayoutParams(navigationContentParams);
		navigationContent.setText(PurchaseUtils.getWords("pay_bank_info"));
		navigationContent.setTextColor(Color.rgb(27, 27, 27));
		navigationContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
		
		navigationLayout.addView(backLayout);
		navigationLayout.addView(navigationContent);
		
		// Each info row repeats one pattern: a horizontal LinearLayout with a label of scaled
		// width 300 followed by a value of scaled width 520, both centered vertically. The first
		// row has a top margin of 65 units and the rows after it use 45.
		LinearLayout bankNameLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankNameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bankNameLayoutParams.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 65), 0, 0);
		bankNameLayout.setLayoutParams(bankNameLayoutParams);
		bankNameLayout.setOrientation(LinearLayout.HORIZONTAL);
		bankNameLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView bankName = new TextView(mActivity);
		// The fixed label width lines up all value columns at the same x offset, whatever the
		// label text length.
		bankName.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300), LayoutParams.WRAP_CONTENT));
		bankName.setText(PurchaseUtils.getWords("bank_name"));
		bankName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankName.setTextColor(Color.rgb(67, 67, 67));
		bankName.setPadding(0, 0, 0, 0);

		TextView bankNameContent = new TextView(mActivity);
		bankNameContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520), LayoutParams.WRAP_CONTENT));
		bankNameContent.setText(PurchaseUtils.getWords("bank_name_content"));
		bankNameContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankNameContent.setTextColor(Color.rgb(67, 67, 67));
		bankNameContent.setPadding(0, 0, 0, 0);
		
		bankNameLayout.addView(bankName);
		bankNameLayout.addView(bankNameContent);
		
		LinearLayout bankCodeLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankCodeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bankCodeLayoutParams.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		bankCodeLayout.setLayoutParams(bankCodeLayoutParams);
		bankCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
		bankCodeLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView bankCode = new TextView(mActivity);
		bankCode.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300), LayoutParams.WRAP_CONTENT));
		bankCode.setText(PurchaseUtils.getWords("bank_code"));
		bankCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankCode.setTextColor(Color.rgb(67, 67, 67));
		bankCode.setPadding(0, 0, 0, 0);

		TextView bankCodeContent = new TextView(mActivity);
		bankCodeContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520), LayoutParams.WRAP_CONTENT));
		// The bank code is a literal in the code, while the bank name and account name come from
		// the word table.
		bankCodeContent.setText("822");
		bankCodeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankCodeContent.setTextColor(Color.rgb(67, 67, 67));
		bankCodeContent.setPadding(0, 0, 0, 0);

		bankCodeLayout.addView(bankCode);
		bankCodeLayout.addView(bankCodeContent);

		LinearLayout bankAccountLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankAccountLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bankAccountLayoutParams.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		bankAccountLayout.setLayoutParams(bankAccountLayoutParams);
		bankAccountLayout.setOrientation(LinearLayout.HORIZONTAL);
		bankAccountLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView bankAccount = new TextView(mActivity);
		bankAccount.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300), LayoutParams.WRAP_CONTENT));
		bankAccount.setText(PurchaseUtils.getWords("bank_account"));
		bankAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankAccount.setTextColor(Color.rgb(67, 67, 67));
		bankAccount.setPadding(0, 0, 0, 0);

		TextView bankAccountContent = new TextView(mActivity);
		bankAccountContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520), LayoutParams.WRAP_CONTENT));
		// The account number is also a literal; changing it means editing this line, since it does
		// not go through getWords.
		bankAccountContent.setText("1234-5678-9012");
		bankAccountContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		bankAccountContent.setTextColor(Color.rgb(67, 67, 67));
		bankAccountContent.setPadding(0, 0, 0, 0);

		bankAccountLayout.addView(bankAccount);
		bankAccountLayout.addView(bankAccountContent);
		
		LinearLayout accountNameLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams accountNameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		accountNameLayoutParams.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		accountNameLayout.setLayoutParams(accountNameLayoutParams);
		accountNameLayout.setOrientation(LinearLayout.HORIZONTAL);
		accountNameLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView accountName = new TextView(mActivity);
		accountName.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300), LayoutParams.WRAP_CONTENT));
		accountName.setText(PurchaseUtils.getWords("account_name"));
		accountName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		accountName.setTextColor(Color.rgb(67, 67, 67));
		accountName.setPadding(0, 0, 0, 0);

		TextView accountNameContent = new TextView(mActivity);
		accountNameContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520), LayoutParams.WRAP_CONTENT));
		accountNameContent.setText(PurchaseUtils.getWords("account_name_content"));
		accountNameContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		accountNameContent.setTextColor(Color.rgb(67, 67, 67));
		accountNameContent.setPadding(0, 0, 0, 0);

		accountNameLayout.addView(accountName);
		accountNameLayout.addView(accountNameContent);

		LinearLayout vipManagerLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams vipManagerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		vipManagerLayoutParams.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		vipManagerLayout.setLayoutParams(vipManagerLayoutParams);
		vipManagerLayout.setOrientation(LinearLayout.HORIZONTAL);
		vipManagerLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView vipManager = new TextView(mActivity);
		vipManager.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300), LayoutParams.WRAP_CONTENT));
		vipManager.setText(PurchaseUtils.getWords("vip_manager"));
		vipManager.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		vipManager.setTextColor(Color.rgb(67, 67, 67));
		vipManager.setPadding(0, 0, 0, 0);

		TextView vipManagerContent = new TextView(mActivity);
		vipManagerContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520), LayoutParams.WRAP_CONTENT));
		// Two lines split by a br tag, with the first in the darker tone and the second in a
		// lighter grey. The colors come from the font tags, which is why no setTextColor call
		// follows here.
		vipManagerContent.setText(Html.fromHtml("<font color='#434343'>" + PurchaseUtils.getWords("vip_manager_content1") + "</font>"
				+ "<br><font color='#939393'>" + PurchaseUtils.getWords("vip_manager_content2") + "</font>"));
		vipManagerContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		vipManagerContent.setPadding(0, 0, 0, 0);

		vipManagerLayout.addView(vipManager);
		vipManagerLayout.addView(vipManagerContent);

		LinearLayout serviceTimeLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams serviceTimeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		serviceTimeLayoutParams.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 45), 0, 0);
		serviceTimeLayout.setLayoutParams(serviceTimeLayoutParams);
		serviceTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
		serviceTimeLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView serviceTime = new TextView(mActivity);
		serviceTime.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 300), LayoutParams.WRAP_CONTENT));
		serviceTime.setText(PurchaseUtils.getWords("service_time"));
		serviceTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		serviceTime.setTextColor(Color.rgb(67, 67, 67));
		serviceTime.setPadding(0, 0, 0, 0);

		TextView serviceTimeContent = new TextView(mActivity);
		serviceTimeContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 520), LayoutParams.WRAP_CONTENT));
		// Same two-tone, two-line layout as the VIP manager value, built from the two service time
		// entries.
		serviceTimeContent.setText(Html.fromHtml("<font color='#434343'>" + PurchaseUtils.getWords("service_time_bank1") + "</font>"
				+ "<br><font color='#939393'>" + PurchaseUtils.getWords("service_time_bank2") + "</font>"));
		serviceTimeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
		serviceTimeContent.setPadding(0, 0, 0, 0);

		serviceTimeLayout.addView(serviceTime);
		serviceTimeLayout.addView(serviceTimeContent);

		// The order of addView calls here is the top-to-bottom order on screen.
		bg.addView(navigationLayout);
		bg.addView(bankNameLayout);
		bg.addView(bankCodeLayout);
		bg.addView(bankAccountLayout);
		bg.addView(accountNameLayout);
		bg.addView(vipManagerLayout);
		bg.addView(serviceTimeLayout);

		// Caching happens only after the full tree is built, so an exception partway through
		// leaves mWindow null and a later call rebuilds from scratch.
		mWindow = bg;
		return mWindow;
	}

	/**
	 * Does nothing if createWindow has not run. Otherwise it posts the removal to the UI thread,
	 * so the view is still attached when this returns. The view must currently be attached to this
	 * activity's window manager, or removeView throws inside the posted task, outside the try
	 * block in showWindow.
	 */
	public void removeWindow() {
		if (mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// mWindow is kept after removal, so a later showWindow re-adds the same view
					// instance.
					mActivity.getWindowManager().removeView(mWindow);
				}
			});
		}
	}
}
