/*
 * Filters the pay groups down to one region and draws each as a row with an icon, an optional
 * bonus badge and, for single-method groups, the method name. The filtered list lives in the
 * static PurchaseConstant.showPayGroupsByRegion, not in the adapter. The constructor and
 * changeRegion overwrite it, getCount, getItem and getView read it, and other code sees the same
 * list. changeRegion also sorts the groups by their per-region order and moves the highlight back
 * to the first row; changeSelected only moves the highlight.
 */
package com.bravalio.platform.android.newpay.horizontal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class PayMethodsAdapter extends BaseAdapter {

	private Activity mActivity;

	/**
	 * Position drawn as selected; it starts at 0, so the first group is highlighted until
	 * changeSelected is called.
	 */
	private int selectPosition = 0;

	/**
	 * Filters without sorting, so groups keep their order from showPayGroups; only changeRegion
	 * applies the per-region order.
	 */
	public PayMethodsAdapter(Activity activity, String region) {
		mActivity = activity;
		// Clears the shared list before filtering so that groups from an earlier region never
		// carry over.
		PurchaseConstant.showPayGroupsByRegion = new ArrayList<PayGroup>();
		// The localized "all" word from PurchaseUtils.getWords turns filtering off.
		if (region.equals(PurchaseUtils.getWords("all"))) {
			// Assigns the same list object, not a copy, so a later change to either list appears
			// in both.
			PurchaseConstant.showPayGroupsByRegion = PurchaseConstant.showPayGroups;
		} else {
			for (int i = 0; i < PurchaseConstant.showPayGroups.size(); i++) {
				PayGroup payGroup = PurchaseConstant.showPayGroups.get(i);
				// Only a group's first method decides which regions it belongs to, and get(0)
				// requires each group to hold at least one method.
				PayMethod payMethod = payGroup.getMethods().get(0);
				ArrayList<PayRegion> payRegionList = payMethod.getPayRegions();
				for (int j = 0; j < payRegionList.size(); j++) {
					PayRegion payRegion = payRegionList.get(j);
					if (region.equals(payRegion.getRegionName())) {
						PurchaseConstant.showPayGroupsByRegion.add(payGroup);
						// Stops at the first matching region, so a group is added at most once
						// even if its first method lists that region twice.
						break;
					}
				}
			}
		}
	}

	public void changeSelected(int position) {
		selectPosition = position;
		notifyDataSetChanged();
	}
	
	public void changeRegion(String region) {
		// A new region yields a new set of rows, so the highlight returns to the first row instead
		// of pointing at a position from the old list.
		selectPosition = 0;
		PurchaseConstant.showPayGroupsByRegion = new ArrayList<PayGroup>();
		if (!region.equals(PurchaseUtils.getWords("all"))) {
			// Stays empty when no group lists the region, and in that case the sort below is
			// skipped.
			String regionCode = "";
			for (int i = 0; i < PurchaseConstant.showPayGroups.size(); i++) {
				PayGroup payGroup = PurchaseConstant.showPayGroups.get(i);
				PayMethod payMethod = payGroup.getMethods().get(0);
				ArrayList<PayRegion> payRegionList = payMethod.getPayRegions();
				for (int j = 0; j < payRegionList.size(); j++) {
					PayRegion payRegion = payRegionList.get(j);
					if (region.equals(payRegion.getRegionName())) {
						// Every match writes the code found under the same region name, and the
						// last one written is the key used for sorting.
						regionCode = payRegion.getRegionCode();
						PurchaseConstant.showPayGroupsByRegion.add(payGroup);
						break;
					}
				}
			}
			if (!TextUtils.isEmpty(regionCode)) {
				// Copies the groups to an array so the sort can swap elements in place.
				PayGroup[] payGroups = PurchaseConstant.showPayGroupsByRegion.toArray(new PayGroup[PurchaseConstant.showPayGroupsByRegion.size()]);
				// Bubble sort, ascending by each group's number for regionCode; after pass i, the
				// last i+1 slots hold the largest numbers. Example with orders 3,1,2: pass 0 gives
				// 1,3,2 and then 1,2,3, and pass 1 swaps nothing. Groups with equal numbers keep
				// their relative order, because only a strictly greater value causes a swap.
				for (int i = 0; i < payGroups.length - 1; i++) {
					for (int j = 0; j < payGroups.length - 1 - i; j++) {
						PayGroup groupA = payGroups[j];
						PayGroup groupB = payGroups[j + 1];
						// The map value is unboxed to int, so every group kept for this region
						// needs an entry for regionCode, or the unboxing throws
						// NullPointerException.
						int orderA = groupA.getRegionToNumber().get(regionCode);
						int orderB = groupB.getRegionToNumber().get(regionCode); 
						if (orderA > orderB) {
							payGroups[j] = groupB;
							payGroups[j + 1] = groupA;
						}
					}
				}
				// Rebuilds the shared list in sorted order.
				PurchaseConstant.showPayGroupsByRegion = new ArrayList<PayGroup>();
				for (int i = 0; i < payGroups.length; i++) {
					PurchaseConstant.showPayGroupsByRegion.add(payGroups[i]);
				}
			}
		} else {
			// As in the constructor, the full list is shared by reference and left unsorted.
			PurchaseConstant.showPayGroupsByRegion = PurchaseConstant.showPayGroups;
		}
		// Runs after both branches, so getCount picks up the new list size.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return PurchaseConstant.showPayGroupsByRegion.size();
	}

	@Override
	public Object getItem(int position) {
		return PurchaseConstant.showPayGroupsByRegion.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must work by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Builds a new row on every call; convertView is not reused.
		PayGroup payGroup = PurchaseConstant.showPayGroupsByRegion.get(position);
		ArrayList<PayMethod> payMethodList = payGroup
				.getMethods();

		LinearLayout main = new LinearLayout(mActivity);
		main.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, PurchaseUtils.getPXHeight(mActivity, 120)));
		main.setOrientation(LinearLayout.HORIZONTAL);
		main.setGravity(Gravity.CENTER_VERTICAL);

		// 设置行内选中后的背景
		if (position == selectPosition) {
			main.setBackgroundDrawable(XinydPictureUtils
					.getDrawableFromResource(mActivity, "select_pay_method"));
			// The selected row gets a 15-wide strip on its left edge. Selected rows then use a 25
			// margin below, so the icon starts at 15 + 25 = 40, the same offset as the 40 margin
			// of unselected rows, and icons line up across rows.
			View line = new View(mActivity);
			line.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 15), LinearLayout.LayoutParams.MATCH_PARENT));
			line.setBackgroundColor(Color.rgb(240, 167, 9));
			main.addView(line);
		} else {
			main.setBackgroundDrawable(XinydPictureUtils
					.getDrawableFromResource(mActivity, "unselect_pay_method"));
		}

		// 如果支付方式数量大于一，则只显示合集图标，不显示具体名称了
		if (payMethodList.size() > 1) {

			LinearLayout showPayGroupName = new LinearLayout(mActivity);

			showPayGroupName.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutPayMethodParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			showPayGroupName.setLayoutParams(layoutPayMethodParam);
			showPayGroupName.setGravity(Gravity.LEFT);

			// 图标部分
			ImageView showPayGroupIcon = new ImageView(mActivity);
			// The group icon is 641 by 72, which gives a combined logo the space the method name
			// would otherwise take.
			LinearLayout.LayoutParams payGroupIconParams = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 641), PurchaseUtils.getPXHeight(mActivity, 72));
			if (position == selectPosition) {
				payGroupIconParams.setMargins(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			} else {
				payGroupIconParams.setMargins(PurchaseUtils.getPXWidth(mActivity, 40), 0, 0, 0);
			}
			showPayGroupIcon.setLayoutParams(payGroupIconParams);
			// Loads "<groupCode>.png" from the pay/image folder under the app's external Downloads
			// files directory, reached through Constant.activity rather than mActivity.
			Drawable payIcon = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/", payGroup.getGroupCode() + ".png");
			showPayGroupIcon.setBackgroundDrawable(payIcon);

			// 返利说明部分

			TextView showPayGroupTextBonus = new TextView(mActivity);

			LinearLayout.LayoutParams layoutBonusTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (position == selectPosition) {
				layoutBonusTextParam.setMargins(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			} else {
				layoutBonusTextParam.setMargins(PurchaseUtils.getPXWidth(mActivity, 40), 0, 0, 0);
			}

			showPayGroupTextBonus.setLayoutParams(layoutBonusTextParam);

			showPayGroupTextBonus.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXWidth(this.mActivity, 30));

			showPayGroupTextBonus.setTextColor(Color.WHITE);

			showPayGroupTextBonus.setPadding(PurchaseUtils.getPXWidth(mActivity, 10), 0, PurchaseUtils.getPXWidth(mActivity, 10), 0);

			GradientDrawable bonusDrawable = new GradientDrawable();

			// ARGB colour with an FF alpha byte, so the badge fill is opaque.
			bonusDrawable.setColor(0xFFFD7523);

			// The eight values are four corner x/y radius pairs, all set to 5, giving evenly
			// rounded corners.
			bonusDrawable.setCornerRadii(new float[] { PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5),
					PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5),
					PurchaseUtils.getPXHeight(mActivity, 5) });

			showPayGroupTextBonus.setBackgroundDrawable(bonusDrawable);

			// Switching on a String throws NullPointerException if Constant.language is null.
			// "zh_TW" gets the Chinese label; "en_EN" and any other value get "Bonus".
			switch (Constant.language) {
			case "zh_TW":
				showPayGroupTextBonus.setText("额外赠送");
				break;
			case "en_EN":
				showPayGroupTextBonus.setText("Bonus");
				break;
			default:
				showPayGroupTextBonus.setText("Bonus");
				break;
			}			

			// 直接设置合集为支付图标
			if (payMethodList.get(0).getRebateRate() > 0) {
				showPayGroupName.addView(showPayGroupIcon);
				showPayGroupName.addView(showPayGroupTextBonus);
			} else {
				showPayGroupName.addView(showPayGroupIcon);
			}

			main.addView(showPayGroupName);

		} else {

			PayMethod payMethod = payMethodList.get(0);

			ImageView showPayMethodIcon = new ImageView(mActivity);

			// The single-method icon is 162 wide, which leaves room for the name column beside it.
			LinearLayout.LayoutParams payMethodIconParams = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), PurchaseUtils.getPXHeight(mActivity, 72));

			if (position == selectPosition) {
				payMethodIconParams.setMargins(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			} else {
				payMethodIconParams.setMargins(PurchaseUtils.getPXWidth(mActivity, 40), 0, 0, 0);
			}

			showPayMethodIcon.setLayoutParams(payMethodIconParams);

			// Uses the same folder as the group icons, but the file name comes from the method's
			// icon field.
			Drawable payIcon = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/", payMethod.getMethodIcon() + ".png");

			showPayMethodIcon.setBackgroundDrawable(payIcon);

			// A vertical column that stacks the method name above the optional badge.
			LinearLayout showPayMethodName = new LinearLayout(mActivity);

			showPayMethodName.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutPayMethodParam = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 555), LayoutParams.WRAP_CONTENT);
			showPayMethodName.setLayoutParams(layoutPayMethodParam);
			showPayMethodName.setGravity(Gravity.LEFT);

			TextView showPayMethodText = new TextView(mActivity);

			LinearLayout.LayoutParams layoutTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// This margin is measured from the icon and is the same for selected and unselected
			// rows.
			layoutTextParam.setMargins(PurchaseUtils.getPXWidth(mActivity, 30), 0, 0, 0);
			showPayMethodText.setLayoutParams(layoutTextParam);

			showPayMethodText.setBackgroundColor(Color.TRANSPARENT);

			showPayMethodText.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXHeight(mActivity, 42));

			// 设置行内选中后的字体
			if (position == selectPosition) {
				showPayMethodText.setTextColor(Color.rgb(51, 138, 236));
			} else {
				showPayMethodText.setTextColor(Color.rgb(49, 49, 49));
			}

			showPayMethodText.setText(payMethod.getMethodName());

			// 返利说明部分

			TextView showPayMethodTextBonus = new TextView(mActivity);

			LinearLayout.LayoutParams layoutBonusTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutBonusTextParam.setMargins(PurchaseUtils.getPXHeight(mActivity, 30), 0, 0, 0);
			showPayMethodTextBonus.setLayoutParams(layoutBonusTextParam);

			showPayMethodTextBonus.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXWidth(this.mActivity, 30));

			showPayMethodTextBonus.setTextColor(Color.WHITE);

			showPayMethodTextBonus.setPadding(PurchaseUtils.getPXWidth(mActivity, 10), 0, PurchaseUtils.getPXWidth(mActivity, 10), 0);

			GradientDrawable bonusDrawable = new GradientDrawable();

			bonusDrawable.setColor(0xFFFD7523);

			bonusDrawable.setCornerRadii(new float[] { PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5),
					PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5),
					PurchaseUtils.getPXHeight(mActivity, 5) });

			showPayMethodTextBonus.setBackgroundDrawable(bonusDrawable);

			switch (Constant.language) {
			case "zh_TW":
				showPayMethodTextBonus.setText("额外赠送");
				break;
			case "en_EN":
				showPayMethodTextBonus.setText("Bonus");
				break;
			default:
				showPayMethodTextBonus.setText("Bonus");
				break;
			}		

			// The badge appears only for a strictly positive rebate rate; zero or below shows the
			// name alone.
			if (payMethod.getRebateRate() > 0) {
				showPayMethodName.addView(showPayMethodText);
				showPayMethodName.addView(showPayMethodTextBonus);
			} else {
				showPayMethodName.addView(showPayMethodText);
			}

			// The icon is added before the name column; on the selected row the strip was added
			// first, so the order is strip, icon, name.
			main.addView(showPayMethodIcon);
			main.addView(showPayMethodName);
		}

		return main;

	}

}
