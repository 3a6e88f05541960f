/*
 * Builds, once in the constructor, a white vertical screen that shows every pay method of a
 * PayGroup as icon tiles, four per row, inside a fixed-height scroll area. Two tip texts and a pay
 * button follow the tiles. Clicking a tile moves the highlight background onto it and records its
 * index in selectedIndex. The pay button reads that index to choose the method it hands to
 * PurchaseUtils.pay, along with the currency, amount, server and giftbag values captured at
 * construction. The first tile starts highlighted, which matches selectedIndex's initial value of
 * 0.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class CombineModel {
	
	private Activity mActivity;
	/**
	 * The constructor replaces this empty list with the list from payGroup.getMethods(). Both the
	 * tiles and the pay button index into it by position.
	 */
	private ArrayList<PayMethod> methods = new ArrayList<PayMethod>();
	private View mView;
	/**
	 * Number of tile rows. initMethods sets it, and initView then uses it as the outer loop bound.
	 */
	private int rows = 0;
	/**
	 * The tile currently drawn with the selected_pay_method background. It is paired with
	 * selectedIndex, and selectedPayMethod updates the two together.
	 */
	private LinearLayout selectedLayout;
	private int selectedIndex = 0;
	
	private String mCurrencyId;
	private String mCurrencyName;
	private String mPayAmount;
	private String mServerId;
	private String mGiftbagId;
	
	public CombineModel(Activity activity, PayGroup payGroup, String currencyId, String currencyName, String payAmount, String serverId, String giftbagId) {
		mActivity = activity;
		this.methods = payGroup.getMethods();
		this.mCurrencyId = currencyId;
		this.mCurrencyName = currencyName;
		this.mPayAmount = payAmount;
		this.mServerId = serverId;
		this.mGiftbagId = giftbagId;
		// initMethods has to run first because initView reads rows to decide how many tile rows to
		// build.
		initMethods();
		initView();
	}
	
	private void initMethods() {
		int size = methods.size();
		// Ceiling division by four: 8 methods give 2 rows, 9 give 9/4 + 1 = 3 rows, and 0 methods
		// give 0 rows.
		if(size%4 == 0) {
			rows = size/4;
		}else {
			rows = size/4 + 1;
		}
	}

	private void initView() {
		// This guard means the tree is built only once, and getView returns that same instance.
		if(mView == null) {
			LinearLayout mainLL = new LinearLayout(mActivity);
			mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mainLL.setBackgroundColor(Color.WHITE);
			mainLL.setOrientation(LinearLayout.VERTICAL);
			
				ScrollView payMethodSV = new ScrollView(mActivity);
				LinearLayout.LayoutParams payMethodSVLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 470));
				payMethodSV.setLayoutParams(payMethodSVLp);
				payMethodSV.setHorizontalScrollBarEnabled(false);
					LinearLayout main = new LinearLayout(mActivity);
					main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					main.setBackgroundColor(Color.WHITE);
					main.setOrientation(LinearLayout.VERTICAL);
					
						TextView text1 = new TextView(mActivity);
						text1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						text1.setTextColor(Color.rgb(49, 49, 49));
						text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
						text1.setText("Card:");
					main.addView(text1);
					
					// four pay methods per row
					for (int i = 0; i < rows; i++) {
						// Row i starts at method index i*4. The inner loop stops at the end of the
						// list or right after the row's fourth tile, through the (j + 1) % 4
						// check. With 6 methods, row 0 takes j = 0 to 3 and breaks at j = 3, and
						// row 1 takes j = 4 and 5 and ends with the list.
						LinearLayout payRow = new LinearLayout(mActivity);
						payRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						payRow.setOrientation(LinearLayout.HORIZONTAL);
						for (int j = i*4; j < methods.size(); j++) {
							// Copied into a final local so that the click listener captures this
							// tile's index rather than the changing loop variable.
							final int methodIndex = j;
							
							final LinearLayout payLL = new LinearLayout(mActivity);
							LinearLayout.LayoutParams payLLLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 250), PurchaseUtils.getPXHeight(mActivity, 109));
							// The first tile in each row (j = 0, 4, 8, ...) has no left margin,
							// and the others get a 20-unit gap. Every tile gets a 25-unit top
							// margin.
							if(j%4 == 0) {
								payLLLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
							}else {
								payLLLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 20), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
							}
							payLL.setLayoutParams(payLLLp);
							// Tile 0 is drawn as selected and stored in selectedLayout, so the
							// first click on another tile has a previous highlight to reset.
							if(j == 0) {
								payLL.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
								selectedLayout = payLL;
							}else {
								payLL.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
							}
							payLL.setGravity(Gravity.CENTER);
							payLL.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									selectedPayMethod(payLL, methodIndex);
								}
							});
								ImageView pmImage = new ImageView(mActivity);
								pmImage.setLayoutParams(new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 162), PurchaseUtils.getPXHeight(mActivity, 72)));
								
								// Icons come from the pay/image folder under the external
								// Downloads files directory of Constant.activity, not mActivity.
								// Each file is named by the method's icon value plus ".png".
								Drawable icon = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/", methods.get(j).getMethodIcon() + ".png");
								pmImage.setBackgroundDrawable(icon);
							payLL.addView(pmImage);
							payRow.addView(payLL);
							
							if((j + 1)%4 == 0) {
								break;
							}
						}
					main.addView(payRow);
					}
				
					TextView text2 = new TextView(mActivity);
					LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					text2Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 85), 0, 0);
					text2.setLayoutParams(text2Lp);
					text2.setTextColor(Color.rgb(240, 167, 9));
					text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
					Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
					// setCompoundDrawables draws with the drawable's current bounds, so the bounds
					// are set here to a 40 by 40 square. Without them the tip icon would draw at
					// zero size.
					tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXHeight(mActivity, 40));
					text2.setCompoundDrawables(tip, null, null, null);
					text2.setText(PurchaseUtils.getWords("common_text2"));
					text2.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
					TextView text3 = new TextView(mActivity);
					LinearLayout.LayoutParams text3Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					text3Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 10), 0, 0);
					text3.setLayoutParams(text3Lp);
					text3.setTextColor(Color.rgb(150, 150, 150));
					text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
					text3.setText(PurchaseUtils.getWords("common_text3"));
				
				main.addView(text2);
				main.addView(text3);
				
				payMethodSV.addView(main);
			
		
			Button pay = new Button(mActivity);
	    	LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
	    	payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
	    	pay.setLayoutParams(payLp);
	    	pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
	    	pay.setText(PurchaseUtils.getWords("recharge"));
	    	pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
	    	pay.setTextColor(Color.WHITE);
	    	pay.setPadding(0, 0, 0, 0);
	    	pay.setOnClickListener(new View.OnClickListener() {
	    		
	    		@Override
	    		public void onClick(View v) {
	    			// Uses the index last recorded by selectedPayMethod, or 0 if no tile has been
	    			// clicked.
	    			PayMethod payMethod = methods.get(selectedIndex);
	    			PurchaseUtils.pay(payMethod, mServerId, mGiftbagId, "", false, mPayAmount, mCurrencyId, mCurrencyName, "");
	    		}
	    	});
	    	
			// The scroll area goes above and the button below. The button sits outside the scroll
			// view, so it stays in place while the tiles scroll.
			mainLL.addView(payMethodSV);
			mainLL.addView(pay);
			
			mView = mainLL;
		}
	}
	
	public View getView() {
		return mView;
	}
	
	/**
	 * Clicking the tile that is already selected does nothing. Otherwise the old tile goes back to
	 * edittext_bg and the new one takes selected_pay_method. The index and layout are updated
	 * together, so the pay button and the next click stay consistent.
	 */
	private void selectedPayMethod(LinearLayout layout, int index) {
		if(selectedLayout != layout) {
			selectedLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
			layout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
			selectedIndex = index;
			selectedLayout = layout;
		}
	}

}
