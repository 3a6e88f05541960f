/*
 * Builds the rows of a payment-method picker from the static `PurchaseConstant.defaultPayMethods`
 * list, creating every view in code on each `getView` call. Each row shows, left to right, an
 * optional tip icon that opens a notice window, the method icon loaded from a downloaded PNG, the
 * method name with an optional balance line and bonus tag, and a selected/unselected marker. The
 * selected index and current currency id are the only adapter state. `changePayMethod` replaces
 * them and redraws the list. The static pay-method list and the `allVirBalance` map are read fresh
 * for every row.
 */
package com.bravalio.platform.android.newpay.vertical.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow.OnControlWindowListener;
import com.bravalio.platform.android.newpay.vertical.widget.MyCardNoticeWindow;
import com.bravalio.platform.android.newpay.vertical.widget.WebATMNoticeWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class DefaultPayMethodsAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * Chooses which currency's count appears in the balance line. It is compared with `equals`, so
	 * it must be non-null whenever a row has a balance with currencies.
	 */
	private String mCurrentCurrencyId;
	/**
	 * Starts at 0, so the first row is drawn as selected until `changePayMethod` is called.
	 */
	private int mSelectedIndex = 0;
	/**
	 * May be null. It is handed to the notice windows and null-checked before `onClosed` is
	 * called.
	 */
	private OnControlWindowListener mOnControlWindowListener = null;
	
	public DefaultPayMethodsAdapter(Activity activity,String currentCurrencyId,OnControlWindowListener listener) {
		mActivity = activity;
		mCurrentCurrencyId = currentCurrencyId;
		mOnControlWindowListener = listener;
	}
	
	/**
	 * Sets both values and then calls `notifyDataSetChanged`, so every visible row is rebuilt with
	 * the new selection marker and balance text.
	 */
	public void changePayMethod(int selectIndex,String currentCurrencyId) {
		mSelectedIndex = selectIndex;
		mCurrentCurrencyId = currentCurrencyId;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The count comes straight from the shared static list, so changes to that list appear
		// only after the adapter is notified.
		return PurchaseConstant.defaultPayMethods.size();
	}

	@Override
	public Object getItem(int position) {
		return PurchaseConstant.defaultPayMethods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PayMethod payMethod = PurchaseConstant.defaultPayMethods.get(position);
		
		LinearLayout main = new LinearLayout(mActivity);
		// The row height comes from `getPXWidth`, while most other sizes in the row come from
		// `getPXHeight`.
		main.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,PurchaseUtils.getPXWidth(mActivity,120)));
		main.setBackgroundColor(Color.WHITE);
		main.setOrientation(LinearLayout.HORIZONTAL);
		main.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView tipImage = new ImageView(mActivity);
		tipImage.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,36),PurchaseUtils.getPXHeight(mActivity,36)));
		tipImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"paymthod_tip"));
		// `INVISIBLE` rather than `GONE` keeps the tip's space, so the method icons line up in
		// every row.
		if(payMethod.getMethodCode().equalsIgnoreCase("web_atm") || payMethod.getMethodCode().equalsIgnoreCase("mycard_ingame"))
			tipImage.setVisibility(View.VISIBLE);
		else
			tipImage.setVisibility(View.INVISIBLE);
		tipImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any method code other than "mycard_ingame" opens the web ATM notice window.
				if(payMethod.getMethodCode().equalsIgnoreCase("mycard_ingame")) {
					new MyCardNoticeWindow(mActivity,mOnControlWindowListener).showWindow();
				}else {
					new WebATMNoticeWindow(mActivity, mOnControlWindowListener).showWindow();
				}
				// The listener's `onClosed(false)` is called after the notice window is shown.
				if(mOnControlWindowListener!=null)
					mOnControlWindowListener.onClosed(false);
			}
		});
		
		ImageView payIcon = new ImageView(mActivity);
		LinearLayout.LayoutParams payIconLP = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,162),PurchaseUtils.getPXHeight(mActivity,72));
		payIconLP.setMargins(PurchaseUtils.getPXHeight(mActivity,17), 0, 0, 0);
		payIcon.setLayoutParams(payIconLP);
		
		// The icon path is the app's external Downloads directory plus "/pay/image/" plus the
		// method icon name plus ".png". The directory is taken from `Constant.activity`, not
		// `mActivity`.
		Drawable payDrawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
		                                                            + "/pay/image/", payMethod.getMethodIcon() + ".png");
		payIcon.setBackgroundDrawable(payDrawable);
		
		LinearLayout payNameLayout = new LinearLayout(mActivity);
		payNameLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams payNameLayoutParams = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,555),LayoutParams.WRAP_CONTENT);
		payNameLayoutParams.setMargins(PurchaseUtils.getPXHeight(mActivity,17), 0, 0, 0);
		payNameLayout.setLayoutParams(payNameLayoutParams);
		payNameLayout.setGravity(Gravity.LEFT);
		
		TextView payName = new TextView(mActivity);
		payName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity,45));
		payName.setTextColor(Color.BLACK);

		String text = "";
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		// Only methods with an entry in `allVirBalance` get a second line. Without an entry the
		// text is just the method name.
		VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if(virBalance!=null) {
			ArrayList<Currency> currencyList = virBalance.getCurrencyList();
			if(currencyList.size()>0) {
				for(int i=0;i<currencyList.size();i++) {
					Currency currency = currencyList.get(i);
					// Example: with currencies [A:50, B:20] and current id B, the loop stops at B
					// and the text becomes the name, a newline, the "show_balance" word, then "20
					// )".
					if(mCurrentCurrencyId.equals(currency.getCurrencyId())) {
						text = payMethod.getMethodName() + "\n"+PurchaseUtils.getWords("show_balance")
								+ currency.getCurrencyCount() + " )";
						break;
					}
				}
				// If no currency matched, the loop leaves the text empty. The first currency's
				// count is then used, so the example with current id C shows "50 )".
				if(TextUtils.isEmpty(text))
					text = payMethod.getMethodName() + "\n"+PurchaseUtils.getWords("show_balance")
							+ currencyList.get(0).getCurrencyCount() + " )";
			}else {
				// A balance entry with an empty currency list still shows the balance line, with a
				// count of "0".
				text = payMethod.getMethodName() + "\n"+PurchaseUtils.getWords("show_balance")
						+ "0" + " )";	
			}
		}else {
			text = payMethod.getMethodName();
		}
		
		payName.setText(text);
		
		TextView bonusText = new TextView(mActivity);
		LinearLayout.LayoutParams bonusTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bonusText.setLayoutParams(bonusTextParams);
		bonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity,30));
		bonusText.setTextColor(Color.WHITE);
		bonusText.setPadding(PurchaseUtils.getPXWidth(mActivity, 10), 0, PurchaseUtils.getPXWidth(mActivity, 10), 0);
		GradientDrawable bonusTextBackground = new GradientDrawable();
		bonusTextBackground.setColor(0xfffd7523);
		// The eight radii are x/y pairs for the four corners, all set to the same 5 scaled units.
		bonusTextBackground.setCornerRadii(new float[]{PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),
				PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),
				PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),
				PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5)});
		bonusText.setBackgroundDrawable(bonusTextBackground);
		// "zh_TW" gets its own label. "en_EN" and every other language fall back to "Bonus".
		switch (Constant.language) {
		case "zh_TW":
			bonusText.setText("额外赠送");
			break;
		case "en_EN":
			bonusText.setText("Bonus");
			break;
		default:
			bonusText.setText("Bonus");
			break;
		}
		// The payName layout is vertical, so when the rebate rate is positive the bonus tag sits
		// below the name. Otherwise only the name is added.
		if(payMethod.getRebateRate()>0.0) {
			payNameLayout.addView(payName);
			payNameLayout.addView(bonusText);
		}else{
			payNameLayout.addView(payName);
		}
		
		ImageView selected = new ImageView(mActivity);
		LinearLayout.LayoutParams selectedLP = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,50),PurchaseUtils.getPXHeight(mActivity,50));
		selected.setLayoutParams(selectedLP);
		// Only the row whose position equals `mSelectedIndex` gets the selected image.
		if(position==mSelectedIndex)
			selected.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"pay_method_selected"));
		else
			selected.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_method_unselected"));
		
		// The order of these `addView` calls sets the left-to-right order of the row's parts.
		main.addView(tipImage);
		main.addView(payIcon);
		main.addView(payNameLayout);
		main.addView(selected);
		
		return main;
	}

}
