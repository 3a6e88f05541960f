/*
 * Shows a read-only notice panel, centered in a window added to the activity's WindowManager, with
 * a back bar, a title and one block of text looked up by key through PurchaseUtils.getWords. The
 * view tree is built once and cached in mWindow, so showWindow after removeWindow re-adds the same
 * views. Backing out removes the panel and calls the listener's onOpened; nothing here calls
 * onClosed.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;

public class WebATMNoticeWindow {
	/**
	 * Id of the back arrow, used by the back label's RIGHT_OF rule; it only needs to be unique
	 * within backLayout.
	 */
	private static final int BACK_IMAGE_ID=1;
	private Activity mActivity;
	private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener=null;
	private View mWindow;
	
	/**
	 * Stores the activity and listener only; views are built lazily by createWindow.
	 */
	public WebATMNoticeWindow(Activity activity,VerticalPayWindow.OnControlWindowListener onControlWindowListener) {
		mActivity=activity;
    	mOnControlWindowListener = onControlWindowListener;
	}
	
	/**
	 * Adds the panel as an application panel at the scaled 970 width with wrapped height. Any
	 * exception while building or adding is swallowed, leaving no window and no message.
	 */
	public void showWindow() {
        try {
			View window=createWindow();
			WindowManager.LayoutParams lLayoutParams=new WindowManager.LayoutParams(
																PurchaseUtils.getPXHeight(mActivity,970),
																LayoutParams.WRAP_CONTENT,
																WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
																WindowManager.LayoutParams.FLAG_FULLSCREEN  |
																		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
																PixelFormat.TRANSLUCENT);
			lLayoutParams.gravity = Gravity.CENTER;
			// getIdentifier yields 0 when the style is not found in Constant.resPackageName, so
			// the window then has no custom animation.
			lLayoutParams.windowAnimations = mActivity.getResources().getIdentifier("window_show_style", "style", Constant.resPackageName);
			mActivity.getWindowManager().addView(window, lLayoutParams);
      	} catch(Exception e){
        	
      	}
    }
	
	/**
	 * Returns the cached tree when present; otherwise builds a vertical layout holding the
	 * navigation bar followed by the notice text.
	 */
	public View createWindow() {
		if(mWindow!=null)
			return mWindow;
		
		LinearLayout mainLayout=new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,970), PurchaseUtils.getPXWidth(mActivity,1195)));
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout navigationBar=new RelativeLayout(mActivity);
		LinearLayout.LayoutParams navigationBarLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		navigationBarLp.setMargins(PurchaseUtils.getPXHeight(mActivity,40), PurchaseUtils.getPXWidth(mActivity,55), 0, 0);
		navigationBar.setLayoutParams(navigationBarLp);
		
		RelativeLayout backLayout=new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLayout.setLayoutParams(backLayoutLp);
		
		// Removes this panel before telling the listener to show its own window again; the
		// listener may be null.
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeWindow();
				if(mOnControlWindowListener!=null)
					mOnControlWindowListener.onOpened();
			}
		});
		
		ImageView backImage=new ImageView(mActivity);
		RelativeLayout.LayoutParams backImageLp=new RelativeLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity,22), 
				PurchaseUtils.getPXWidth(mActivity,32));
		backImageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backImage.setLayoutParams(backImageLp);
		backImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"new_purchase_back"));
		backImage.setId(BACK_IMAGE_ID);
		
		TextView backText=new TextView(mActivity);
		RelativeLayout.LayoutParams backTextLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backTextLp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
		backTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity,16), 0, 0, 0);
		backText.setLayoutParams(backTextLp);
		backText.setText(PurchaseUtils.getWords("back_to_upper"));
		backText.setTextColor(Color.rgb(149, 149, 149));
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));
		
		backLayout.addView(backImage);
		backLayout.addView(backText);
		
		TextView selectPMText=new TextView(mActivity);
		RelativeLayout.LayoutParams selectPMTextLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		selectPMTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectPMText.setLayoutParams(selectPMTextLp);
		selectPMText.setText(PurchaseUtils.getWords("web_atm_text1"));
		selectPMText.setTextColor(Color.rgb(27, 27, 27));
		selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));
		
		navigationBar.addView(backLayout);
		navigationBar.addView(selectPMText);
		
		TextView text1=new TextView(mActivity);
		LinearLayout.LayoutParams text1Lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins of 75 on each side and 95 above and below frame the text, and line spacing of
		// 1.2 multiplies the default line height.
		text1Lp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,95), PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,95));
		text1.setLayoutParams(text1Lp);
		text1.setText(PurchaseUtils.getWords("web_atm_text2"));
		text1.setTextColor(Color.rgb(67, 67, 67));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));
		text1.setLineSpacing(0, 1.2f);
		
		mainLayout.addView(navigationBar);
		mainLayout.addView(text1);
		
		mWindow = mainLayout;
		return mWindow;
	}
	
	/**
	 * Runs removal through runOnUiThread, at once on the UI thread and posted otherwise; mWindow
	 * stays set so showWindow can reuse it.
	 */
	public void removeWindow() {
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
