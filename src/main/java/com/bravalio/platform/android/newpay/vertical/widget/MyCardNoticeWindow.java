/*
 * Builds a floating notice panel over an activity and shows it centered, with a back control, a
 * title and three paragraphs of text looked up by key through PurchaseUtils.getWords. createWindow
 * builds the view tree once and caches it in mWindow. showWindow attaches that cached tree to the
 * activity's WindowManager as an application panel, and removeWindow detaches it on the UI thread.
 * Tapping the back control removes the panel first and then calls the listener's onOpened, so the
 * caller can bring back whatever it hid.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;

public class MyCardNoticeWindow {
	/**
	 * View id given to the back arrow so the back label can be placed RIGHT_OF it; it only has to
	 * be unique among the children of backLayout.
	 */
	private static final int BACK_IMAGE_ID = 1;
	private Activity mActivity;
	private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;
	/**
	 * Root of the built panel, set on the first createWindow call and never cleared, so later show
	 * and remove calls all work on the same view instance.
	 */
	private View mWindow;

	public MyCardNoticeWindow(Activity activity,
			VerticalPayWindow.OnControlWindowListener onControlWindowListener) {
		mActivity = activity;
		mOnControlWindowListener = onControlWindowListener;
	}

	public void showWindow() {
		try {
			View view = createWindow();
			// The width of 970 is converted through getPXHeight and must agree with the root
			// layout's width in createWindow; the height wraps the content. TRANSLUCENT lets the
			// transparent parts of the background drawable show the activity underneath.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 970),
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_FULLSCREEN,
					PixelFormat.TRANSLUCENT);

			params.gravity = Gravity.CENTER;
			// getIdentifier returns 0 when no style with that name exists in
			// Constant.resPackageName, which leaves the panel without that custom show animation.
			params.windowAnimations = mActivity.getResources()
					.getIdentifier("window_show_style", "style",
							Constant.resPackageName);
			// Any exception, such as adding the cached view while it is still attached, is
			// printed, and the panel then does not appear.
			mActivity.getWindowManager().addView(view, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View createWindow() {
		// Later calls return the cached tree, so it must be detached from the window manager
		// before showWindow adds it again.
		if (mWindow != null)
			return mWindow;
		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils
				.getPXHeight(mActivity, 970),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mainLayout
				.setBackgroundDrawable(XinydPictureUtils
						.getDrawableFromResource(mActivity,
								"new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		LinearLayout.LayoutParams navigationBarLp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The left margin is converted with getPXHeight and the top margin with getPXWidth, which
		// is the same pairing the other margins in this method use.
		navigationBarLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 40),
				PurchaseUtils.getPXWidth(mActivity, 55), 0, 0);
		navigationBar.setLayoutParams(navigationBarLp);

		RelativeLayout backLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		backLayout.setLayoutParams(backLayoutLp);
		// Click handlers run on the UI thread, and runOnUiThread runs its task at once when called
		// from that thread, so the panel is already removed when onOpened fires.
		backLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				removeWindow();
				// The listener comes from the constructor and may be null, in which case the back
				// control only closes the panel.
				if (mOnControlWindowListener != null)
					mOnControlWindowListener.onOpened();
			}
		});
		ImageView backImage = new ImageView(mActivity);
		RelativeLayout.LayoutParams backImageLp = new RelativeLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 22),
				PurchaseUtils.getPXWidth(mActivity, 32));
		backImageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		backImageLp.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		backImage.setLayoutParams(backImageLp);
		backImage.setBackgroundDrawable(XinydPictureUtils
				.getDrawableFromResource(mActivity, "new_purchase_back"));
		backImage.setId(BACK_IMAGE_ID);

		TextView backText = new TextView(mActivity);
		RelativeLayout.LayoutParams backTextLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This rule only works because backImage got BACK_IMAGE_ID and both views share the parent
		// backLayout.
		backTextLp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
		backTextLp.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		backTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 16), 0, 0, 0);
		backText.setLayoutParams(backTextLp);
		backText.setText(PurchaseUtils.getWords("back_to_upper"));
		backText.setTextColor(Color.rgb(149, 149, 149));
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PurchaseUtils.getPXWidth(mActivity, 45));
		backLayout.addView(backImage);
		backLayout.addView(backText);

		TextView selectPMText = new TextView(mActivity);
		RelativeLayout.LayoutParams selectPMTextLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title is centered across the whole bar, independent of the back control that is
		// pinned to the left edge.
		selectPMTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		selectPMText.setLayoutParams(selectPMTextLp);
		selectPMText.setText(PurchaseUtils.getWords("mycard_pay_tip"));
		
		selectPMText.setTextColor(Color.rgb(27, 27, 27));
		selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PurchaseUtils.getPXWidth(mActivity, 45));
		navigationBar.addView(backLayout);
		navigationBar.addView(selectPMText);

		// The first paragraph has a larger top margin (95 against 65) so it stands apart from the
		// navigation bar.
		TextView text1 = new TextView(mActivity);
		LinearLayout.LayoutParams text1Lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		text1Lp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75),
				PurchaseUtils.getPXWidth(mActivity, 95),
				PurchaseUtils.getPXHeight(mActivity, 75), 0);
		text1.setLayoutParams(text1Lp);
		text1.setText(PurchaseUtils
				.getWords("mycard_pay_tip_content1"));
		text1.setTextColor(Color.rgb(67, 67, 67));
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PurchaseUtils.getPXWidth(mActivity, 45));
		text1.setLineSpacing(0, 1.2f);
		
		TextView text2 = new TextView(mActivity);
		LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		text2Lp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75),
				PurchaseUtils.getPXWidth(mActivity, 65),
				PurchaseUtils.getPXHeight(mActivity, 75), 0);
		text2.setLayoutParams(text2Lp);
		text2.setText(PurchaseUtils
				.getWords("mycard_pay_tip_content2"));
		text2.setTextColor(Color.rgb(67, 67, 67));
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PurchaseUtils.getPXWidth(mActivity, 45));
		text2.setLineSpacing(0, 1.2f);
		
		TextView text3 = new TextView(mActivity);
		LinearLayout.LayoutParams text3Lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the last paragraph has a bottom margin, which gives the panel its padding below the
		// text.
		text3Lp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75),
				PurchaseUtils.getPXWidth(mActivity, 65),
				PurchaseUtils.getPXHeight(mActivity, 75),
				PurchaseUtils.getPXWidth(mActivity, 65));
		text3.setLayoutParams(text3Lp);
		text3.setText(PurchaseUtils
				.getWords("mycard_pay_tip_content3"));
		text3.setTextColor(Color.rgb(67, 67, 67));
		text3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PurchaseUtils.getPXWidth(mActivity, 45));
		text3.setLineSpacing(0, 1.2f);
		
		// The order of these addView calls sets the top-to-bottom order in the vertical layout:
		// bar, then the three paragraphs.
		mainLayout.addView(navigationBar);
		mainLayout.addView(text1);
		mainLayout.addView(text2);
		mainLayout.addView(text3);

		mWindow = mainLayout;
		return mWindow;
	}

	public void removeWindow() {
		// Nothing is removed if the panel was never built. The removal is posted to the UI thread
		// so the view is detached on the thread that owns it, even when the caller is on a
		// background thread.
		if (mWindow != null && mActivity != null)
			mActivity.runOnUiThread(new Runnable() {

				public void run() {
					mActivity.getWindowManager().removeView(mWindow);
				}
			});

	}
}
