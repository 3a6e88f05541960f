/*
 * Supplies a list with four fixed text rows, each drawn as a newly built grey TextView sized
 * through PurchaseUtils. The first row gets its own background image, and the other rows share a
 * second one.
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

public class VirBankValueAdapter extends BaseAdapter{
	/**
	 * Holds the row values. They are filled once in the constructor and nothing here adds or
	 * removes entries later, so getCount stays at four.
	 */
	private ArrayList<String> values = new ArrayList<String>();
	private Activity mActivity;
	public VirBankValueAdapter(Activity activity) {
		this.mActivity = activity;
		values.add("24小時");
		values.add("24小時");
		values.add("9:00-15:30");
		values.add("8:00-17:00");
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new TextView on each call instead of reusing convertView, so every row gets its
		// own layout params and background.
		TextView textView = new TextView(mActivity);
		textView.setLayoutParams(new AbsListView.LayoutParams(
				PurchaseUtils.getPXWidth(mActivity, 448), PurchaseUtils.getPXHeight(mActivity, 80)));
		textView.setTextColor(Color.rgb(150, 150, 150));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
		textView.setText(values.get(position));
		
		// Only position 0 uses vir_bank_value_one; every later position uses vir_bank_value.
		if(position == 0) {
			textView.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_value_one"));
		}else {
			textView.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_value"));
		}
		
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// The left padding, together with CENTER_VERTICAL, centres the text vertically and starts
		// it 80 getPXWidth units in from the left edge.
		textView.setPadding(PurchaseUtils.getPXWidth(mActivity, 80), 0, 0, 0);
		return textView;
	}

}
