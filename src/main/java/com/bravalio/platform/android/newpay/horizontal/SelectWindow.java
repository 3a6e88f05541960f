/*
 * Shows a list of strings as a pick-list overlay on the activity's window and reports the chosen
 * string to a listener. showWindow may first fix the screen orientation, then adds the view built
 * by createWindow. Rows come from SelectAdapter, which also receives the current selection.
 * Tapping a row or the dimmed mask removes the overlay, but only a row tap calls onSelected.
 */
package com.bravalio.platform.android.newpay.horizontal;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravalio.platform.android.newpay.horizontal.adapter.SelectAdapter;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class SelectWindow {

	private Activity mActivity;
	private View mWindow;
	/**
	 * Replaced by the constructor's list; row positions index into it, so its contents have to
	 * stay put while the overlay is shown.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private PurchaseUtils.OnSelectedItemListener mListener;
	private String mSelected;
	
	public SelectWindow(Activity activity, String selected, ArrayList<String> list, PurchaseUtils.OnSelectedItemListener listener) {
		mActivity = activity;
		mSelected = selected;
		mList = list;
		mListener = listener;
	}
	
	public void showWindow(boolean isLandscape) {
		// Negative values such as UNSPECIFIED (-1) mean no fixed orientation; only then is the
		// caller's choice applied, so an orientation that is already locked is kept.
		if (mActivity.getRequestedOrientation() < 0) {
			int orientation = (isLandscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
			mActivity.setRequestedOrientation(orientation);
		}
		try {
			View window = createWindow();
			
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			wmParams.width = LayoutParams.MATCH_PARENT;
			wmParams.height = LayoutParams.MATCH_PARENT;
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wmParams.format = PixelFormat.TRANSLUCENT;
			wmParams.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(window, wmParams);
		} catch (Exception e) {
			// When the overlay fails to show, the failure is only printed and the listener is not
			// called.
			e.printStackTrace();
		}
	}
	
	private View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		LinearLayout maskLayout = new LinearLayout(mActivity);
		maskLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		maskLayout.setBackgroundColor(0x80000000);
		maskLayout.setGravity(Gravity.CENTER);
		
		// A tap on the mask closes the list with no selection, and the listener hears nothing.
		maskLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeWindow();
			}
		});
		
		LinearLayout mainLayout = new LinearLayout(mActivity);
		// With more than five entries, for example 8, the panel height is fixed at
		// getPXHeight(610) and the ListView scrolls; with five or fewer it wraps the list.
		if (mList.size() > 5) {
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
					PurchaseUtils.getPXWidth(mActivity, 850),
					PurchaseUtils.getPXHeight(mActivity, 610)));
		} else {
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
					PurchaseUtils.getPXWidth(mActivity, 850),
					LayoutParams.WRAP_CONTENT));
		}
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		ListView listView = new ListView(mActivity);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		SelectAdapter sa = new SelectAdapter(mActivity, mSelected, mList);
		listView.setAdapter(sa);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The removal is only posted, while onSelected runs right away with
				// mList.get(position), so the listener runs before the overlay leaves the screen.
				removeWindow();
				if (mListener != null) {
					mListener.onSelected(mList.get(position));
				}
			}
		});
		
		mainLayout.addView(listView);
		maskLayout.addView(mainLayout);
		
		mWindow = maskLayout;
		return mWindow;
	}

	/**
	 * Clears mWindow on the UI thread after removing the view, so the next showWindow builds a
	 * fresh view from the current list.
	 */
	public void removeWindow() {
		if (mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mActivity.getWindowManager().removeView(mWindow);
					mWindow = null;
				}
			});
		}
	}

}
