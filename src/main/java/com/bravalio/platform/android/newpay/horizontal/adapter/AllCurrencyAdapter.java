/*
 * Lists the currencies a pay method offers at one price as centred text rows, and draws the
 * current currency in blue. The constructor builds the rows once: an optional Google Play row
 * first, then each gear whose default amount equals the given price. changePayMethod rebuilds the
 * rows from another method's gears using the stored price, and changeSelected only moves the
 * highlight. Callers read the chosen row back through getSelectedGearInfo.
 */
package com.bravalio.platform.android.newpay.horizontal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.GearInfo;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;

import java.util.ArrayList;

public class AllCurrencyAdapter extends BaseAdapter {

	/**
	 * Rows in display order; getCount, getItem and getSelectedGearInfo all index into it, so a
	 * position is valid only until the next changePayMethod.
	 */
	private ArrayList<GearInfo> currencyList = new ArrayList<GearInfo>();

	private Activity mActivity;

	private String mSelected;
	private String mDefaultPrice;
	
	public AllCurrencyAdapter(Activity activity, PayMethod payMethod, String selected, String googlePlayPrice, String price) {
		mActivity = activity;
		mSelected = selected;
		mDefaultPrice = price;
		// For the "google_play" method with a non-USD selection such as "TWD", a synthetic first
		// row named TWD is added, carrying googlePlayPrice and an empty currency id; when "USD" is
		// selected this row is skipped.
		if (payMethod.getMethodCode().equals("google_play") && !selected.equals("USD")) {
			GearInfo googleGearInfo = new GearInfo();
			googleGearInfo.setCurrencyId("");
			googleGearInfo.setCurrencyName(selected);
			googleGearInfo.setPayAmount(googlePlayPrice);
			currencyList.add(googleGearInfo);
		}
		ArrayList<GearInfo> gearInfoList = payMethod.getGearInfoList();
		for (int i = 0; i < gearInfoList.size(); i++) {
			GearInfo gearInfo = gearInfoList.get(i);
			// Amounts are compared as numbers, so "6.99" and "6.990" match; a non-numeric value
			// makes parseDouble throw NumberFormatException.
			if (Double.parseDouble(gearInfo.getDefaultAmount()) == Double.parseDouble(price)) {
				currencyList.add(gearInfo);
			}
		}
	}
	
	public void changeSelected(String selected) {
		mSelected = selected;
		notifyDataSetChanged();
	}
	
	public void changePayMethod(PayMethod payMethod) {
		// A fresh list replaces the old one, and only gear rows are added to it.
		currencyList = new ArrayList<GearInfo>();
		ArrayList<GearInfo> gearInfoList = payMethod.getGearInfoList();
		for (int i = 0; i < gearInfoList.size(); i++) {
			GearInfo gearInfo = gearInfoList.get(i);
			if (Double.parseDouble(gearInfo.getDefaultAmount()) == Double.parseDouble(mDefaultPrice)) {
				currencyList.add(gearInfo);
			}
		}
		notifyDataSetChanged();
	}
	
	public GearInfo getSelectedGearInfo(int position) {
		return currencyList.get(position);
	}

	@Override
	public int getCount() {
		return currencyList.size();
	}

	@Override
	public Object getItem(int position) {
		return currencyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView showCurrency = new TextView(mActivity);
		showCurrency.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		showCurrency.setBackgroundColor(Color.WHITE);
		showCurrency.setText(currencyList.get(position).getCurrencyName());
		showCurrency.setGravity(Gravity.CENTER);

		// The highlight matches by currency name, so if no name equals mSelected, every row stays
		// grey.
		if (mSelected.equals(currencyList.get(position).getCurrencyName())) {
			showCurrency.setTextColor(Color.rgb(51, 138, 236));
		} else {
			showCurrency.setTextColor(Color.rgb(125, 125, 125));
		}

		showCurrency.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PurchaseUtils.getPXHeight(this.mActivity, 30));
		return showCurrency;
	}

}
