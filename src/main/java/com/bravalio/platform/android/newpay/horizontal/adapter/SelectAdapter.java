/*
 * Shows a list of strings as tall rows, with the text on the left and a selected or unselected
 * marker icon on the right. A thin divider runs below every row except the last. The selected
 * value is set at construction, and no method here changes it.
 */
package com.bravalio.platform.android.newpay.horizontal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class SelectAdapter extends BaseAdapter {
	
	private ArrayList<String> mList = new ArrayList<String>();

	private Activity mActivity;

	private String mSelected;

	public SelectAdapter(Activity activity, String selected, ArrayList<String> list) {
		mActivity = activity;
		mSelected = selected;
		// Stores the caller's list itself, so later edits to it appear in getCount and getView
		// once the list view redraws.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must work by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String content = mList.get(position);

		RelativeLayout main = new RelativeLayout(mActivity);
		main.setLayoutParams(new AbsListView.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, PurchaseUtils
						.getPXHeight(this.mActivity, 120)));
		main.setBackgroundColor(Color.WHITE);
		main.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		
		TextView tv = new TextView(mActivity);
		RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvLp.addRule(RelativeLayout.CENTER_VERTICAL);
		tvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The text and the icon each sit 50 in from their edge, left for the text and right for
		// the icon, and both are vertically centred.
		tvLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), 0, 0, 0);
		tv.setLayoutParams(tvLp);
		tv.setTextColor(Color.rgb(49, 49, 49));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PurchaseUtils.getPXHeight(this.mActivity, 42));
		tv.setText(content);
		
		ImageView icon = new ImageView(mActivity);
		RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils
						.getPXHeight(mActivity, 40));
		iconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLp.setMargins(0, 0, PurchaseUtils.getPXWidth(mActivity, 50), 0);
		icon.setLayoutParams(iconLp);
		// Compares with equals on the row text, so every row whose text equals mSelected gets the
		// selected marker; a null mSelected matches no row.
		if (content.equals(mSelected)) {
			icon.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "select_window_selected"));
		} else {
			icon.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "select_window_unselected"));
		}
		
		View lineView = new View(mActivity);
		// The divider height is 2 raw pixels, unlike the other sizes here, which go through
		// PurchaseUtils.
		RelativeLayout.LayoutParams lineViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
		lineViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lineView.setLayoutParams(lineViewLp);
		lineView.setBackgroundColor(Color.rgb(229, 229, 229));
		
		
		main.addView(tv);
		main.addView(icon);
		// Skips the divider on the last row: with three items, rows 0 and 1 get it and row 2 does
		// not.
		if (position != mList.size() - 1) {
			main.addView(lineView);	
		}
		
		return main;
	}

}
