/*
 * Shows four fixed text labels, set in the constructor, as left-padded rows of set size, and gives
 * the first row a different background image from the rest.
 */
package com.bravalio.platform.android.newpay.horizontal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class VirBankKeyAdapter extends BaseAdapter {

	/**
	 * Filled only in the constructor, so getCount always returns 4.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	
	private Activity mActivity;
	
	public VirBankKeyAdapter(Activity activity) {
		mActivity = activity;
		keys.add("銀行網路匯款儲值");
		keys.add("ATM轉帳儲值");
		keys.add("銀行臨櫃匯款儲值");
		keys.add("郵局匯款儲值");
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must work by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextView textView = new TextView(mActivity);
		textView.setLayoutParams(new AbsListView.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 580), PurchaseUtils.getPXHeight(mActivity, 80)));
		textView.setTextColor(Color.rgb(150, 150, 150));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(this.mActivity, 42));
		textView.setText(keys.get(position));
		
		// Position 0 uses "vir_bank_key_one" and every later row uses "vir_bank_key", so only the
		// top row gets the distinct background.
		if (position == 0) {
			textView.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_key_one"));
		} else {
			textView.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_key"));
		}

		textView.setGravity(Gravity.CENTER_VERTICAL);
		// Left padding of 80 inside a 580-wide row moves the label in from the left edge of the
		// background image, while the right side keeps no padding.
		textView.setPadding(PurchaseUtils.getPXWidth(mActivity, 80), 0, 0, 0);
		
		return textView;
	}

}
