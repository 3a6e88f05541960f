/*
 * Shows every pay region from PurchaseConstant.allPayRegionsList as fixed-height centred rows. The
 * region whose name equals the selected string is drawn in blue and the rest in grey;
 * changeSelected moves that highlight and redraws.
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

import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;

import java.util.ArrayList;

public class AllRegionAdapter extends BaseAdapter {

	private ArrayList<PayRegion> regionList = new ArrayList<PayRegion>();

	private Activity mActivity;

	private String mSelected;

	public AllRegionAdapter(Activity activity, String selected) {
		mActivity = activity;
		mSelected = selected;
		// Keeps a reference to the shared static list, not a copy, so the rows show whatever that
		// list holds at the next redraw.
		regionList = PurchaseConstant.allPayRegionsList;
	}
	
	public void changeSelected(String selected) {
		mSelected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return regionList.size();
	}

	@Override
	public Object getItem(int position) {
		return regionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so listeners must identify rows by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView showRegion = new TextView(mActivity);
		showRegion.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, PurchaseUtils.getPXHeight(this.mActivity, 60)));
		showRegion.setBackgroundColor(Color.WHITE);
		showRegion.setText(regionList.get(position).getRegionName());
		showRegion.setGravity(Gravity.CENTER);
		
		// Matching is by region name; if no name equals mSelected, no row is highlighted.
		if (mSelected.equals(regionList.get(position).getRegionName())) {
			showRegion.setTextColor(Color.rgb(51, 138, 236));
		} else {
			showRegion.setTextColor(Color.rgb(125, 125, 125));
		}
		showRegion.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PurchaseUtils.getPXHeight(this.mActivity, 30));
		return showRegion;
	}

}
