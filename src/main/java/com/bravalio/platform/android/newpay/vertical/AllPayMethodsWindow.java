/*
 * Builds a payment-method panel entirely in code and attaches it to the activity's window manager
 * as a centered application panel. createWindow builds the view tree once and caches it in
 * mWindow, so a later showWindow re-adds the same view, with the region label and adapter state it
 * last had. The back area removes the panel and then calls the outer listener's onOpened. The
 * region box opens a SelectWindow listing every region name; the chosen name goes into the region
 * label and into the adapter, which then lists that region's methods. The adapter gets its own
 * listener, through which it can re-show or remove this panel.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.horizontal.SelectWindow;
import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.vertical.adapter.AllPayMethodsAdapter;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class AllPayMethodsWindow {
	/**
	 * View ids used only by RIGHT_OF rules; they only need to differ among siblings of the same
	 * RelativeLayout, since each rule resolves within its parent.
	 */
	private static final int BACK_IMAGE_ID = 1;
	private static final int REGION_TEXT_ID = 2;
	/**
	 * Root of the built view tree; null until the first createWindow call, after which it is
	 * reused for every show and remove.
	 */
	private View mWindow;
	private Activity mActivity;
	/**
	 * Outer listener; it may be null, so every call on it is guarded.
	 */
	private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;
	private AllPayMethodsAdapter apmAdapter = null;
	/**
	 * Kept as a field because the region click listener reads it for the preselected name and
	 * writes the chosen one. It is assigned later in createWindow, which still comes before any
	 * click can occur.
	 */
	private TextView regionText;
	
	public AllPayMethodsWindow(Activity activity, VerticalPayWindow.OnControlWindowListener onControlWindowListener){
		this.mActivity = activity;
		this.mOnControlWindowListener = onControlWindowListener;
	}
	
	/**
	 * The window is sized with the same two converted values as mainLayout: width from
	 * getPXHeight(970) and height from getPXWidth(1195). Any exception during build or addView is
	 * swallowed, so the panel simply does not appear and nothing is reported.
	 */
	public void showWindow() {
		try {
			View mView = createWindow();
			WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 970),
				PurchaseUtils.getPXWidth(mActivity, 1195),
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				PixelFormat.TRANSLUCENT);
			
			mLayoutParams.gravity = Gravity.CENTER;
			// getIdentifier returns 0 when no style of that name exists in
			// Constant.resPackageName, so windowAnimations is then 0.
			int windowAnimations = mActivity.getResources().getIdentifier("window_show_style", "style", Constant.resPackageName);
			mLayoutParams.windowAnimations = windowAnimations;
			mActivity.getWindowManager().addView(mView, mLayoutParams);
		} catch (Exception e) {
		}
	}
	
	public View createWindow(){
		// Returning the cached tree keeps the listeners, adapter and current region label across
		// repeated shows.
		if(mWindow != null){
			return mWindow;
		}
		
		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 970),PurchaseUtils.getPXWidth(mActivity, 1195)));
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, PurchaseUtils.getPXWidth(mActivity, 140)));
		
		RelativeLayout backLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLayout.setPadding(PurchaseUtils.getPXHeight(mActivity, 40), 0, 0, 0);
		backLayout.setLayoutParams(backLayoutLp);
		// On a click, which arrives on the UI thread, runOnUiThread runs the removal at once. The
		// panel is therefore gone before the outer listener's onOpened is called.
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					removeWindow();
					
					if(mOnControlWindowListener != null){
						mOnControlWindowListener.onOpened();
					}
			}
		});
		ImageView backImage = new ImageView(mActivity);
		RelativeLayout.LayoutParams backImageLp = new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 22),PurchaseUtils.getPXWidth(mActivity, 32));
		backImageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backImage.setLayoutParams(backImageLp);
		backImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back"));
		backImage.setId(BACK_IMAGE_ID);
		TextView backText = new TextView(mActivity);
		RelativeLayout.LayoutParams backTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backTextLp.addRule(RelativeLayout.RIGHT_OF,BACK_IMAGE_ID);
		backTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 16), 0, 0, 0);
		backText.setLayoutParams(backTextLp);
		backText.setText(PurchaseUtils.getWords("back_to_upper"));
		backText.setTextColor(Color.rgb(149, 149, 149));
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 48));
		
		backLayout.addView(backImage);
		backLayout.addView(backText);
		
		TextView selectPMText = new TextView(mActivity);
		RelativeLayout.LayoutParams selectPMTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		selectPMTextLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		selectPMText.setLayoutParams(selectPMTextLp);
		selectPMText.setText(PurchaseUtils.getWords("pay_method"));
		selectPMText.setTextColor(Color.BLACK);
		selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 48));
		
		RelativeLayout regionLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams regionLayoutLp = new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 230), PurchaseUtils.getPXWidth(mActivity, 60));
		regionLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		regionLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		regionLayoutLp.setMargins(0, 0, PurchaseUtils.getPXHeight(mActivity, 40), 0);
		regionLayout.setLayoutParams(regionLayoutLp);
		regionLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "region_background"));
		// The region name list is rebuilt from PurchaseConstant.allPayRegionsList on every click,
		// in that list's order. The current label, trimmed, is passed as the preselected name.
		regionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//双弹窗（region select）start
				PurchaseUtils.OnSelectedItemListener mOnSelectedItemListener = new PurchaseUtils.OnSelectedItemListener() {
					@Override
					public void onSelected(String selectedName) {
						// The label and the adapter are updated together, so the header and the
						// listed methods always name the same region.
						regionText.setText(selectedName);
						apmAdapter.changeShowPayMethods(selectedName);
					}
				};
				ArrayList<String> regionNameList = new ArrayList<String>();
				for (int i = 0; i < PurchaseConstant.allPayRegionsList.size(); i++) {
					PayRegion payRegion = PurchaseConstant.allPayRegionsList.get(i);
					regionNameList.add(payRegion.getRegionName());
				}
				
				new SelectWindow(mActivity, regionText.getText().toString().trim(), regionNameList, mOnSelectedItemListener).showWindow(false);
				//双弹窗（region select）end
			}
		});
		
		RelativeLayout regionContentLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams regionContentLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		regionContentLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		regionContentLayout.setLayoutParams(regionContentLayoutLp);
		
		regionText = new TextView(mActivity);
		RelativeLayout.LayoutParams regionTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		regionTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		regionTextLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		regionText.setLayoutParams(regionTextLp);
		// Starts from PurchaseConstant.defaultPayArea, the same value given to the adapter below,
		// so the label and the list begin in step.
		regionText.setText(PurchaseConstant.defaultPayArea);
		regionText.setTextColor(Color.WHITE);
		regionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 48));
		regionText.setId(REGION_TEXT_ID);
		
		ImageView regionImage = new ImageView(mActivity);
		RelativeLayout.LayoutParams regionImageLp = new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 22),PurchaseUtils.getPXWidth(mActivity, 15));
		regionImageLp.addRule(RelativeLayout.RIGHT_OF,REGION_TEXT_ID);
		regionImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
		regionImageLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 5), 0, 0, 0);
		regionImage.setLayoutParams(regionImageLp);
		regionImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "region_more"));
		
		regionContentLayout.addView(regionText);
		regionContentLayout.addView(regionImage);
		
		regionLayout.addView(regionContentLayout);
		
		View lineView = new View(mActivity);
		RelativeLayout.LayoutParams lineViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, PurchaseUtils.getPXWidth(mActivity, 2));
		lineViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lineView.setLayoutParams(lineViewLp);
		lineView.setBackgroundColor(Color.rgb(238, 238, 238));
		
		navigationBar.addView(backLayout);
		navigationBar.addView(selectPMText);
		navigationBar.addView(regionLayout);
		navigationBar.addView(lineView);
		
		/////////all pay methods start
		RelativeLayout allPayMethodLayout = new RelativeLayout(mActivity);
		allPayMethodLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, PurchaseUtils.getPXWidth(mActivity, 990)));
		allPayMethodLayout.setPadding(PurchaseUtils.getPXHeight(mActivity, 48), 0, PurchaseUtils.getPXHeight(mActivity, 48), 0);
		
		ListView allPayMethodLv = new ListView(mActivity);
		allPayMethodLv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		allPayMethodLv.setPadding(0, 0, 0, PurchaseUtils.getPXWidth(mActivity, 65));
		// The listener given to the adapter drives this panel. onOpened re-adds it through
		// showWindow. onClosed removes it, and it calls the outer listener's onOpened only when
		// isOpenAutoHidance is true and an outer listener exists. For example, onClosed(false)
		// just removes the panel and leaves control with the adapter's caller.
		apmAdapter = new AllPayMethodsAdapter(mActivity, PurchaseConstant.defaultPayArea, new VerticalPayWindow.OnControlWindowListener() {
			
			@Override
			public void onOpened() {
				showWindow();
			}
			
			@Override
			public void onClosed(boolean isOpenAutoHidance) {
				removeWindow();
				if(mOnControlWindowListener != null && isOpenAutoHidance){
					mOnControlWindowListener.onOpened();
				}
			}
		});
		allPayMethodLv.setAdapter(apmAdapter);
		allPayMethodLv.setDivider(new ColorDrawable(Color.rgb(238, 238, 238)));
		allPayMethodLv.setDividerHeight(PurchaseUtils.getPXWidth(mActivity, 2));
		allPayMethodLv.setFooterDividersEnabled(true);
		allPayMethodLv.setVerticalScrollBarEnabled(false);
		allPayMethodLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int selectItem, long id) {
				// Only the clicked position is forwarded; the adapter owns selection state and
				// redraws it.
				apmAdapter.changeSelected(selectItem);
			}
		});
		/////////all pay methods end
		
		allPayMethodLayout.addView(allPayMethodLv);
		mainLayout.addView(navigationBar);
		mainLayout.addView(allPayMethodLayout);
		
		// The mWindow cache is set only after the full tree is assembled, so an exception midway
		// leaves it null and the next call rebuilds from scratch.
		mWindow = mainLayout;
		return mWindow;
	}
	
	/**
	 * Does nothing if the panel was never built. Otherwise removal is posted to the UI thread,
	 * where window manager changes must happen, so callers on other threads can use it too.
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
