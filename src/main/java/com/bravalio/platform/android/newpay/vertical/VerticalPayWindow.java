/*
 * Builds and runs a payment panel that sits over an Activity as two window-manager views: a
 * translucent full-screen mask, and a main panel with the pack's price, a currency picker, the
 * default payment methods and a pay button. updateUIData reads the shared lists in
 * PurchaseConstant into this object's fields. initGiftbagContent and the view builder then copy
 * those fields into the text views. Pressing pay builds a PayOrder from that state and sends it,
 * by the method's trigger mode, to DoPurchase or to a follow-up window. Child windows get
 * mOnControlWindowListener, and through it they bring back the cached panel or close both windows.
 */
package com.bravalio.platform.android.newpay.vertical;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.horizontal.SelectWindow;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.FixedAmount;
import com.bravalio.platform.android.newpay.model.GearInfo;
import com.bravalio.platform.android.newpay.model.Giftbag;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.request.DoPurchase;
import com.bravalio.platform.android.newpay.request.PayGroupUtils;
import com.bravalio.platform.android.newpay.vertical.adapter.DefaultPayMethodsAdapter;
import com.bravalio.platform.android.newpay.vertical.widget.BankPayWindow;
import com.bravalio.platform.android.newpay.vertical.widget.FixedAmountPayWindow;
import com.bravalio.platform.android.newpay.vertical.widget.MyCardPayWindow;
import com.bravalio.platform.android.newpay.vertical.widget.RechargeNoticeWindow;
import com.bravalio.platform.android.newpay.vertical.widget.SafeCardPayWindow;
import com.bravalio.platform.android.newpay.vertical.widget.VirtualBankPayWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

public class VerticalPayWindow {

	/**
	 * Cached main panel, null until createWindow runs. A full close (removeWindow(true)) sets it
	 * back to null, so the next show builds it again. A partial removal keeps it, so onOpened can
	 * add the same view again.
	 */
	private View mWindow;
	/**
	 * Built once and never cleared. Every show and every full close reuses this same mask view.
	 */
	private View mMaskWindow;
	private Activity mActivity;
	
	private String mServerId;
	private String mGiftbagId;
	private String mGiftbagName;
	/**
	 * Compared as a number with each gear's default amount, so it must parse as a double.
	 */
	private String mDefaultPrice;
	/**
	 * These two replace the gear's currency name and price only when the method code is
	 * google_play and both values are non-empty.
	 */
	private String mGoogleCurrency;
	private String mGooglePrice;
	/**
	 * Id of the selected currency. It goes into each PayOrder and picks the fixed-amount list for
	 * "url" methods. If no gear matches the price, it keeps whatever value it had before.
	 */
	private String mCurrencyId;
	/**
	 * The currency name and price shown in the panel. useVirtualAmount looks up the virtual
	 * balance by this name, and the selector callback overwrites both values.
	 */
	private String mDisplayCurName;
	private String mDisplayPrice;
	
	/**
	 * These ids exist only so that RelativeLayout rules can point at sibling views. They must stay
	 * distinct among the views that reference them.
	 */
	private final static int GOOD_PRICE_SHOW_ID = 1;
	private final static int MORE_IMAGE_ID = 2;
	private final static int IMAGE_TIP_ID = 3;
	private final static int GIFT_BAG_NAME_TEXTVIEW_ID = 4;
	
	/**
	 * Position of currentPayMethod in PurchaseConstant.defaultPayMethods. onOpened sets it back to
	 * 0.
	 */
	private int currentIndex = 0;
	private TextView currencyText;
	private TextView priceText;
	private TextView giftbagNameText;
	private TextView currencyAmountText;
	/**
	 * Built in the same loop as currencyList, so index i of one list always matches index i of the
	 * other.
	 */
	private ArrayList<String> currencyNameList;
	private ArrayList<GearInfo> currencyList;
	private Button payBtn;
	/**
	 * Stays null until updateUIData runs against a non-empty method list. createWindow and pay
	 * both dereference it.
	 */
	private PayMethod currentPayMethod = null;
	/**
	 * Created inside createWindow. It is null before that, which is why onOpened checks it.
	 */
	private DefaultPayMethodsAdapter dpAdapter = null;

	/**
	 * Sets the shared Constant.isNewPay flag and stores the pack and price data. It then asks
	 * PayGroupUtils for the channels matching defaultPrice and loads method 0 into the display
	 * fields before any view exists.
	 */
	public VerticalPayWindow(Activity activity, String serverId, String giftbagId, String giftbagName, String defaultPrice,String googleCurrency,String googlePrice) {
		Constant.isNewPay = true;
		this.mActivity = activity;
		this.mServerId = serverId;
		this.mGiftbagId = giftbagId;
		this.mGiftbagName = giftbagName;
		this.mDefaultPrice = defaultPrice;
		this.mGoogleCurrency=googleCurrency;
		this.mGooglePrice=googlePrice;
		//1.根据价格获取对应的支付通道
		PayGroupUtils.getPayGroupsByGear(defaultPrice);
		//2.根据价格和支付通道刷新数据
		updateUIData(currentIndex);		
	}

	//1.根据价格和支付通道刷新默认支付方式
	private void updateUIData(int index) {
		// index is a position in PurchaseConstant.defaultPayMethods and must be within its size when the list
		// is non-empty. The list view passes the clicked position here, so the adapter must keep
		// the same order.
		currentIndex = index;
		// The lists are reset before the empty check, so the currency picker offers nothing when
		// no methods are loaded.
		currencyNameList = new ArrayList<String>();
		currencyList = new ArrayList<GearInfo>();
		
		// With no methods this returns early and leaves currentPayMethod and the display strings
		// as they were. showWindow checks the same list and shows a toast instead of the panel.
		if(PurchaseConstant.defaultPayMethods.size()==0){
			return;
		}
		currentPayMethod = PurchaseConstant.defaultPayMethods.get(currentIndex);
		String curName = "";
		String price = "";
		//获取货币Id和货币名字
		String methodCode=currentPayMethod.getMethodCode();
		ArrayList<GearInfo> gearInfoList = currentPayMethod.getGearInfoList();
		// The first gear whose default amount equals mDefaultPrice as a number sets the currency
		// id, name and price.
		for (int j = 0; j < gearInfoList.size(); j++) {
			GearInfo gearInfo = gearInfoList.get(j);
			String defaultAmount = gearInfo.getDefaultAmount();
			// Parsing both sides makes "6" and "6.00" match. Text that is not a number throws
			// NumberFormatException.
			if (Double.parseDouble(defaultAmount) == Double.parseDouble(mDefaultPrice)) {
				mCurrencyId = gearInfo.getCurrencyId();
				// Example: for a google_play method with mGoogleCurrency "USD" and mGooglePrice
				// "0.99", the panel shows those values instead of the gear's values. mCurrencyId
				// still comes from the gear.
				if(methodCode.equals("google_play") && !TextUtils.isEmpty(mGoogleCurrency) && !TextUtils.isEmpty(mGooglePrice)){
					curName = mGoogleCurrency;
				    price =mGooglePrice;
				}else{
					curName = gearInfo.getCurrencyName();
					price = gearInfo.getPayAmount();
				}
				
				// The first match wins. If no gear matches, the name and price shown become ""
				// while mCurrencyId keeps its old value.
				break;
			}
		}
		mDisplayCurName = curName;
		mDisplayPrice = price;

		// Puts a new Giftbag with this pack's id and name into the shared PurchaseConstant state
		// on every refresh.
		PurchaseConstant.currentGiftbag = new Giftbag();
		PurchaseConstant.currentGiftbag.setGiftbagId(mGiftbagId);
		PurchaseConstant.currentGiftbag.setGiftbagName(mGiftbagName);

		currencyNameList = new ArrayList<String>();
		currencyList = new ArrayList<GearInfo>();
		// Second pass: collects every gear priced at mDefaultPrice, in list order, as the choices
		// for the currency picker. Entry 0 is the same gear the first loop picked.
		for (int k = 0; k < gearInfoList.size(); k++) {
			GearInfo gearInfo = gearInfoList.get(k);
			String defaultAmount = gearInfo.getDefaultAmount();
			if (Double.parseDouble(defaultAmount) == Double.parseDouble(mDefaultPrice)) {
				currencyList.add(gearInfo);
				currencyNameList.add(gearInfo.getCurrencyName());
			}
		}

	}
	/**
	 * Requires createWindow to have run already, because it writes into the text views it creates.
	 * It also refreshes the bonus line for the current method.
	 */
	private void initGiftbagContent() {
		currencyText.setText(mDisplayCurName);
		priceText.setText(mDisplayPrice);
		updateGiftbagViewByCurrencyBonus(currentPayMethod);
	}
	
	/**
	 * Shared with the method adapter, the "more methods" and notice windows, and every pay path.
	 * Through it they return to this panel or close it.
	 */
	private OnControlWindowListener mOnControlWindowListener = new OnControlWindowListener() {

		@Override
		public void onOpened() {
			// Goes back to method 0 and that method's first matching currency, so any method or
			// currency picked earlier is lost. It then adds the cached panel view again.
			updateUIData(0);
			initGiftbagContent();
			if(dpAdapter!=null){
				// Tells the list adapter which position and currency are selected now.
				dpAdapter.changePayMethod(0,mCurrencyId);
			}
			//重新显示
			showMainWindow();
		}

		@Override
		public void onClosed(boolean isOpenOther) {
			// Closes both the panel and the mask whatever isOpenOther says.
			removeWindow(true);
		}
	};
	
	
	/**
	 * Entry point. The panel is only built and shown when default methods exist, which meets the
	 * precondition createWindow and updateUIData share.
	 */
	public void showWindow() {
		if(PurchaseConstant.defaultPayMethods.size()==0){
			 XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("getpackagefailed"));
		}else{
			 // The mask is added first so the panel, added after it, sits above it.
			 showMaskWindow();
			 showMainWindow();
		}	
	}
	
	public void showMaskWindow(){
		// Any failure while adding the mask is ignored, so the panel can still appear without a
		// dim background.
		try {
			View maskWindow = createMaskWindow();
			WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					PixelFormat.TRANSLUCENT);
			wlp.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(maskWindow, wlp);
		} catch (Exception e) {
			
		}
	}
	
	
	public void showMainWindow() {
		try {
			View window = createWindow();

			// Window size comes from PurchaseUtils conversions of 970 and 1195. These are the same
			// values createWindow gives the root layout.
			WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 970),
					PurchaseUtils.getPXWidth(mActivity, 1195), 
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
			        PixelFormat.TRANSLUCENT);
			wlp.gravity = Gravity.CENTER;
			// getIdentifier returns 0 when no style with this name exists in
			// Constant.resPackageName, and then the window opens without a custom animation.
			wlp.windowAnimations = mActivity.getResources().getIdentifier("window_show_style", "style",
					Constant.resPackageName);

			mActivity.getWindowManager().addView(window, wlp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View createMaskWindow() {
		// Returns the cached view if there is one, so only one mask instance ever exists.
		if (mMaskWindow != null) {
			return mMaskWindow;
		} else {
			LinearLayout maskLayout = new LinearLayout(mActivity);
			maskLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
			// ARGB 0x80000000 is black at alpha 128 of 255, about half transparent.
			maskLayout.setBackgroundColor(0x80000000);
			maskLayout.setGravity(Gravity.CENTER);
			mMaskWindow = maskLayout;
			return mMaskWindow;
		}
	}

	// 支付方式列表
	public View createWindow() {	
		// Returns the cached panel if there is one. A rebuild assigns new objects to currencyText,
		// priceText, giftbagNameText, currencyAmountText, payBtn and dpAdapter.
		if (mWindow != null) {
			return mWindow;
		} else {
		
			LinearLayout mainLayout = new LinearLayout(mActivity);
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 970),
					PurchaseUtils.getPXWidth(mActivity, 1195)));
			mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			
			
			//标题栏
			RelativeLayout navigationBar = new RelativeLayout(mActivity);
			navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXWidth(mActivity, 140)));
			navigationBar.setPadding(PurchaseUtils.getPXHeight(mActivity, 48), 0, 
					PurchaseUtils.getPXHeight(mActivity, 48), 0);
			TextView title = new TextView(mActivity);
			RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
			title.setLayoutParams(titleLp);
			title.setTextColor(Color.BLACK);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 48));
			title.setText(PurchaseUtils.getWords("need_pay"));
			ImageButton closeBtn = new ImageButton(mActivity);
			RelativeLayout.LayoutParams closeBtnLp = new RelativeLayout.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 38), 
					PurchaseUtils.getPXWidth(mActivity, 38));
			closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeBtnLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			closeBtn.setLayoutParams(closeBtnLp);
			closeBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_close"));
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeWindow(true);
				}
			});
			navigationBar.addView(title);			
			navigationBar.addView(closeBtn);
				
			//当前的商品信息栏
			
			RelativeLayout goodShow = new RelativeLayout(mActivity);
			goodShow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					PurchaseUtils.getPXWidth(mActivity, 270)));
			goodShow.setBackgroundColor(Color.rgb(245, 245, 245));
			
			RelativeLayout goodContent = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams goodContentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			goodContentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			goodContent.setLayoutParams(goodContentLp);
			goodContent.setBackgroundColor(Color.TRANSPARENT);
			
			LinearLayout goodPriceShow = new LinearLayout(mActivity);
			RelativeLayout.LayoutParams goodPriceShowLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
			goodPriceShowLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			goodPriceShow.setLayoutParams(goodPriceShowLp);
			goodPriceShow.setBackgroundColor(Color.TRANSPARENT);
			goodPriceShow.setOrientation(LinearLayout.HORIZONTAL);
			goodPriceShow.setGravity(Gravity.CENTER_VERTICAL);
			// The giftbag name and the bonus badge are positioned BELOW this id.
			goodPriceShow.setId(GOOD_PRICE_SHOW_ID);
			
			currencyText = new TextView(mActivity);
			currencyText.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			currencyText.setTextColor(Color.BLACK);
			currencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
			currencyText.setText(mDisplayCurName);	
			// Both the currency label and its arrow open the same currency picker.
			currencyText.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showCurrencyLV();
				}
			});
			
			ImageView currencyMore = new ImageView(mActivity);
			LinearLayout.LayoutParams currencyMoreLp = new LinearLayout.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 19), PurchaseUtils.getPXWidth(mActivity, 13));
			currencyMoreLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 10), 0, 0, 0);
			currencyMore.setLayoutParams(currencyMoreLp);
			currencyMore.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "icon_down"));
			currencyMore.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showCurrencyLV();
				}
			});
			
			priceText = new TextView(mActivity);
			LinearLayout.LayoutParams priceTextLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			priceTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 43), 0, 0, 0);
			priceText.setLayoutParams(priceTextLp);
			priceText.setTextColor(Color.rgb(27, 27, 27));
			priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 100));
			priceText.setText(mDisplayPrice);
			
			goodPriceShow.addView(currencyText);
			goodPriceShow.addView(currencyMore);
			goodPriceShow.addView(priceText);
			
			giftbagNameText = new TextView(mActivity);
			RelativeLayout.LayoutParams giftbagNameTextLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// CENTER_IN_PARENT centres the name horizontally, and BELOW keeps it under the price
			// row.
			giftbagNameTextLp.addRule(RelativeLayout.BELOW,GOOD_PRICE_SHOW_ID);
			giftbagNameTextLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			giftbagNameText.setLayoutParams(giftbagNameTextLp);
		
			giftbagNameText.setTextColor(Color.rgb(112, 112, 112));
			giftbagNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
			giftbagNameText.setId(GIFT_BAG_NAME_TEXTVIEW_ID);
			
			currencyAmountText = new TextView(mActivity);
			RelativeLayout.LayoutParams currencyAmountTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, PurchaseUtils.getPXHeight(mActivity, 45));
			// The bonus badge sits to the right of the name and lines up with it below the price
			// row.
			currencyAmountTextParams.addRule(RelativeLayout.RIGHT_OF,GIFT_BAG_NAME_TEXTVIEW_ID);
			currencyAmountTextParams.addRule(RelativeLayout.BELOW,GOOD_PRICE_SHOW_ID);
			currencyAmountTextParams.setMargins(PurchaseUtils.getPXHeight(mActivity, 25), PurchaseUtils.getPXHeight(mActivity, 9), 0, 0);
			currencyAmountText.setLayoutParams(currencyAmountTextParams);
			GradientDrawable currencyAmountTextBackground = new GradientDrawable();
			currencyAmountTextBackground.setColor(Color.RED); 
			currencyAmountTextBackground.setCornerRadii(new float[] {PurchaseUtils.getPXHeight(mActivity, 5),PurchaseUtils.getPXHeight(mActivity, 5), 
					PurchaseUtils.getPXHeight(mActivity, 5),PurchaseUtils.getPXHeight(mActivity, 5),PurchaseUtils.getPXHeight(mActivity, 5),
					PurchaseUtils.getPXHeight(mActivity, 5),PurchaseUtils.getPXHeight(mActivity, 5),PurchaseUtils.getPXHeight(mActivity, 5)}); 
			currencyAmountText.setBackgroundDrawable(currencyAmountTextBackground);
			currencyAmountText.setTextColor(Color.WHITE);
			currencyAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 30));
			currencyAmountText.setPadding(PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5),
					PurchaseUtils.getPXHeight(mActivity, 5), PurchaseUtils.getPXHeight(mActivity, 5));
			currencyAmountText.setIncludeFontPadding(false);
			// Must run after both giftbagNameText and currencyAmountText exist, because it writes
			// to both.
			updateGiftbagViewByCurrencyBonus(currentPayMethod);
			
			
			goodContent.addView(goodPriceShow);
			goodContent.addView(giftbagNameText);
			goodContent.addView(currencyAmountText);
			
			goodShow.addView(goodContent);
			
			//支付方式标题
			RelativeLayout morePMLayout = new RelativeLayout(mActivity);
			morePMLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXWidth(mActivity, 103)));
			// Removes only the panel and keeps the mask and the cached view. AllPayMethodsWindow
			// can then call onOpened to add the panel back, or onClosed to tear everything down.
			morePMLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//关闭当前窗口
					removeWindow(false);
					//显示“更多支付方式”窗口
					new AllPayMethodsWindow(mActivity, mOnControlWindowListener).showWindow();
				}
			});
			
			TextView text1 = new TextView(mActivity);
			RelativeLayout.LayoutParams  text1Lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			text1Lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			text1Lp.addRule(RelativeLayout.CENTER_VERTICAL);		
			text1Lp.setMargins(PurchaseUtils.getPXHeight(mActivity, 48), 0, 0, 0);
			
			text1.setLayoutParams(text1Lp);
			
			text1.setTextColor(Color.rgb(149, 149, 149));
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
			text1.setText(PurchaseUtils.getWords("choose_pay_method"));
			
			RelativeLayout selectMoreLayout = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams  selectMoreLayoutLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			selectMoreLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			selectMoreLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);	
			selectMoreLayout.setLayoutParams(selectMoreLayoutLp);
			
			TextView text2 = new TextView(mActivity);
			RelativeLayout.LayoutParams  text2Lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			text2Lp.addRule(RelativeLayout.LEFT_OF,MORE_IMAGE_ID);
			text2Lp.addRule(RelativeLayout.CENTER_VERTICAL);	
			text2.setLayoutParams(text2Lp);
			text2.setTextColor(Color.rgb(149, 149, 149));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
			text2.setText(PurchaseUtils.getWords("more"));
		
			ImageView moreImage = new ImageView(mActivity);
			RelativeLayout.LayoutParams moreImageLp = new RelativeLayout.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 22), PurchaseUtils.getPXWidth(mActivity, 32));
			moreImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			moreImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
			moreImageLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 10), 0, PurchaseUtils.getPXHeight(mActivity, 48), 0);
			moreImage.setLayoutParams(moreImageLp);		
			moreImage.setBackgroundDrawable(XinydPictureUtils
					.getDrawableFromResource(mActivity, "new_purchase_more"));
			moreImage.setId(MORE_IMAGE_ID);
					
			View lineView = new View(mActivity);
			RelativeLayout.LayoutParams lineViewLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXWidth(mActivity, 2));
			lineViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lineView.setLayoutParams(lineViewLp);
			lineView.setBackgroundColor(Color.rgb(238, 238, 238));
			
			selectMoreLayout.addView(moreImage);
			selectMoreLayout.addView(text2);
			
			morePMLayout.addView(text1);
			morePMLayout.addView(selectMoreLayout);
			morePMLayout.addView(lineView);
			
			//默认支付方式列表
			RelativeLayout defaultPMLayout = new RelativeLayout(mActivity);
			defaultPMLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					PurchaseUtils.getPXWidth(mActivity, 362)));
			ListView defaultPMLv = new ListView(mActivity);
			defaultPMLv.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			defaultPMLv.setPadding(PurchaseUtils.getPXHeight(mActivity, 48), 0, PurchaseUtils.getPXHeight(mActivity, 48), 0);
			// The adapter starts with the currency id picked by updateUIData, and the listener
			// lets its rows talk to this panel.
			dpAdapter = new DefaultPayMethodsAdapter(mActivity,mCurrencyId,mOnControlWindowListener);
			defaultPMLv.setAdapter(dpAdapter);
			defaultPMLv.setDivider(new ColorDrawable(Color.rgb(238, 238, 238))); 
			defaultPMLv.setDividerHeight(PurchaseUtils.getPXWidth(mActivity, 2));
			defaultPMLv.setFooterDividersEnabled(true);
			defaultPMLv.setVerticalScrollBarEnabled(false);
			// position indexes defaultPayMethods directly, so the adapter must list the methods in
			// that order. Each click resets the currency to the first gear matching the price.
			defaultPMLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					updateUIData(position);
					initGiftbagContent();
					dpAdapter.changePayMethod(position,mCurrencyId);				
				}
			});
		
			View lineView1 = new View(mActivity);
			LinearLayout.LayoutParams lineView1Lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXWidth(mActivity, 2));
			lineView1Lp.setMargins(0, PurchaseUtils.getPXWidth(mActivity, 5), 0, 0);
			lineView1.setLayoutParams(lineView1Lp);
			lineView1.setBackgroundColor(Color.rgb(238, 238, 238));
			
			defaultPMLayout.addView(defaultPMLv);
		
			//马上充值按钮
			payBtn = new Button(mActivity);
			LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 874), PurchaseUtils.getPXWidth(mActivity, 125));
			payBtnLP.setMargins(PurchaseUtils.getPXHeight(mActivity, 48), PurchaseUtils.getPXWidth(mActivity, 67), 0, 0);
			payBtn.setLayoutParams(payBtnLP);
			payBtn.setPadding(0, 0, 0, 0);
			payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
			payBtn.setText(PurchaseUtils.getWords("recharge"));
			payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 48));
			payBtn.setTextColor(Color.WHITE);
			// Pays with whichever method was clicked last, or method 0 when none was clicked.
			payBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pay(currentPayMethod);
				}
			});
			
			RelativeLayout payTipLayout = new RelativeLayout(mActivity);
			LinearLayout.LayoutParams payTipLayoutLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			payTipLayoutLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 48), PurchaseUtils.getPXWidth(mActivity, 49), 0, 0);
			payTipLayout.setLayoutParams(payTipLayoutLp);
			// Same partial-removal pattern as the "more" row, but this one opens the recharge
			// notice window.
			payTipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//关闭当前窗口
					removeWindow(false);
					//显示“充值须知”窗口
					new RechargeNoticeWindow(mActivity, mOnControlWindowListener).showWindow();
				}
			});
			
			ImageView imageTip = new ImageView(mActivity);
			RelativeLayout.LayoutParams imageTipLp = new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 36), PurchaseUtils.getPXHeight(mActivity, 36));
			imageTipLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageTipLp.addRule(RelativeLayout.CENTER_VERTICAL);
			imageTip.setLayoutParams(imageTipLp);
			imageTip.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_tip"));
			imageTip.setId(IMAGE_TIP_ID);
			
			TextView tipText = new TextView(mActivity);
			RelativeLayout.LayoutParams tipTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tipTextLp.addRule(RelativeLayout.RIGHT_OF,IMAGE_TIP_ID);	
			tipTextLp.addRule(RelativeLayout.CENTER_VERTICAL);	
			tipText.setLayoutParams(tipTextLp);
			tipText.setText(PurchaseUtils.getWords("recharge_tip"));
			tipText.setTextColor(Color.rgb(149, 149, 149));
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
			
			payTipLayout.addView(imageTip);
			payTipLayout.addView(tipText);

			// 最终添加布局
			mainLayout.addView(navigationBar);
			mainLayout.addView(goodShow);
			mainLayout.addView(morePMLayout);
			mainLayout.addView(defaultPMLayout);
			mainLayout.addView(lineView1);
			mainLayout.addView(payBtn);
			mainLayout.addView(payTipLayout);

			mWindow = mainLayout;
			return mWindow;
		}

	}
	/**
	 * Opens a SelectWindow over currencyNameList with the current label marked as selected.
	 */
	private void showCurrencyLV(){
		PurchaseUtils.OnSelectedItemListener currencySptListener = new PurchaseUtils.OnSelectedItemListener(){
			@Override
			public void onSelected(String value) {
				// The chosen name is matched against currencyList, and the first match wins. A
				// name that matches nothing changes nothing. The bonus line is not refreshed here.
				for(int i = 0 ; i < currencyList.size() ; i ++){
					GearInfo gearInfo = currencyList.get(i);
					if(value.equals(gearInfo.getCurrencyName())){
						mDisplayCurName = gearInfo.getCurrencyName();
						mDisplayPrice = gearInfo.getPayAmount();
						mCurrencyId = gearInfo.getCurrencyId();
						currencyText.setText(mDisplayCurName);
						priceText.setText(mDisplayPrice);
						break;
					}
				}
			}	
		};
		
		// The label text is trimmed before it is passed as the current selection, and showWindow
		// gets false.
		new SelectWindow(mActivity,currencyText.getText().toString().trim(), currencyNameList,currencySptListener).showWindow(false);
    }
	/**
	 * Builds the order from the current state and dispatches it. The currency name and amount are
	 * read from the visible text views, so they reflect the picker as well as the method chosen.
	 */
	private void pay(PayMethod payMethod){
	    XinydUtils.logE("选中的支付方式： " + payMethod.getMethodName());
        XinydUtils.logE("选中的支付类型： " + payMethod.getTriggerMode());
    	PayOrder payOrder = new PayOrder();
		payOrder.setPayMethod(payMethod);
		payOrder.setCurrencyId(mCurrencyId);			
		payOrder.setServerId(mServerId);
		payOrder.setGiftbagId(mGiftbagId);	
		payOrder.setCurrencyName(currencyText.getText().toString().trim());
		payOrder.setExtraData("");
		payOrder.setPayAmount(priceText.getText().toString().trim());
		
		// Marks the order to use the virtual balance when that balance covers the amount.
		// payAmount must be numeric text for the comparison.
		if(useVirtualAmount(payMethod,payOrder.getPayAmount())){
			payOrder.setUseVirtual("1");
		}
		XinydUtils.logE("选中的支付金额： " + priceText.getText().toString());
		
		// The trigger mode decides the route. A mode that no case matches does nothing and leaves
		// the panel open.
		switch (payMethod.getTriggerMode()) {
		case "google_store":// Google支付（本地支付）
			// Only the local Google store route closes both windows before it starts.
			removeWindow(true);
			DoPurchase.doGooglePurchase(payOrder);
			break;
		// The google_pay, alipay and wechat routes leave the panel in place. Only alipay and
		// wechat receive the listener.
		case "google_pay":
			DoPurchase.doGooglePay(payOrder);
			break;
		case "alipay":
			DoPurchase.doAliPay(payOrder,mOnControlWindowListener);
			break;
		// 中间方web支付
		case "url_post":
			// Every route that shows another window or web flow removes only the panel, so the
			// listener can bring the same view back.
			removeWindow(false);
			DoPurchase.doWebPay(payMethod.getMethodName(),payOrder,mOnControlWindowListener);
			break;
		case "wechat":
			DoPurchase.doWechatPay(payOrder,mOnControlWindowListener);
			break;
		case "virtual_bank":	//虚拟银行
			removeWindow(false);
			new VirtualBankPayWindow(mActivity,payOrder,mOnControlWindowListener).showWindow();
			break;
		case "url":	//中间方web且支付界面有自己的固定的商品列表
			removeWindow(false);
			ArrayList<FixedAmount> fixedAmountList = payMethod.getFixedAmountList();		
			// With no fixed amounts configured, the method falls back to the generic web payment.
			if(fixedAmountList.size()==0){
				DoPurchase.doWebPay(payMethod.getMethodName(),payOrder,mOnControlWindowListener);
			}else{
				ArrayList<String> amountList = new ArrayList<String>();
				for(int i=0;i<fixedAmountList.size();i++){
					// Takes the amount list whose currency id equals mCurrencyId. If none matches,
					// the windows below receive an empty list.
					if(mCurrencyId.equals(fixedAmountList.get(i).getCurrencyId())){
						amountList = fixedAmountList.get(i).getAmountList();
						break;
					}
				}
				// paysafecard gets its own window. Every other fixed-amount method uses
				// FixedAmountPayWindow.
				if(payMethod.getMethodCode().equals("paysafecard")){
					new SafeCardPayWindow(mActivity,payOrder,amountList,mOnControlWindowListener).showWindow();
				}else{
					new FixedAmountPayWindow(mActivity,payOrder,amountList,mOnControlWindowListener).showWindow();
				}				
			}			
			break;
		case "bank":	//真实银行
			removeWindow(false);
			new BankPayWindow(mActivity,payOrder,mOnControlWindowListener).showWindow();
			break;
		case "card"://卡类型的支付
			removeWindow(false);
			String methodCode=currentPayMethod.getMethodCode();
			// The method code must have an entry in payMethodToView. "myCard" passes false to
			// MyCardPayWindow and every other value passes true.
			if(PurchaseConstant.payMethodToView.get(methodCode).equals("myCard")){
				new MyCardPayWindow(mActivity,payOrder,false,mOnControlWindowListener).showWindow();
			}else{
				new MyCardPayWindow(mActivity,payOrder,true,mOnControlWindowListener).showWindow();
			}
			break;
		}	
	}
	
	/**
	 * Returns whether the balance this payment id holds in the displayed currency is at least
	 * payAmount. With no balance entry or no matching currency the count defaults to "0".
	 */
	private boolean useVirtualAmount(PayMethod payMethod,String payAmount){
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		String virAmount = "0";
		if(virBalance!=null){
			ArrayList<Currency> currencyList = virBalance.getCurrencyList();
			for(int i=0;i<currencyList.size();i++){
				Currency currency = currencyList.get(i);
				if(mDisplayCurName.equals(currency.getCurrencyName())){
					virAmount = currency.getCurrencyCount();
					break;
				}
			}
		}		
		// Example: a balance of "120" against "99.99" gives true. With no balance, "0" against
		// "99.99" gives false, and only an amount of zero or less would give true.
		return Double.parseDouble(virAmount)>=Double.parseDouble(payAmount);
	}

	/**
	 * Posts the removal with runOnUiThread, which runs it at once when the caller is already on
	 * the UI thread, as click handlers are. Nothing happens until the panel, the activity and the
	 * mask all exist.
	 */
	public void removeWindow(final boolean isClosed) {
		if ((mWindow != null)&&(mActivity != null)&&(mMaskWindow != null)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Full close: each view is removed only if it is still shown, so repeated
					// closes do not remove a detached view.
					if (isClosed) {
						if(mWindow.isShown()){
							mActivity.getWindowManager().removeView(mWindow);
						}
						if(mMaskWindow.isShown()){
							mActivity.getWindowManager().removeView(mMaskWindow);
						}
						// Clearing the field makes the next createWindow build a fresh panel. The
						// mask stays cached.
						mWindow = null;
					} else {
						// Partial removal: the mask stays on screen and mWindow stays cached for
						// onOpened.
						mActivity.getWindowManager().removeView(mWindow);						
					}
				}
			});
		}
	}
	
	/**
	 * The bonus is the rebate rate times PurchaseConstant.currencyAmount, cast to int. Example:
	 * rate 0.1 and amount 60 give 6, so the name reads "name + 6" followed by the unit. Rate 0.01
	 * and amount 50 give 0.5, which truncates to 0 and hides the bonus.
	 */
	public void updateGiftbagViewByCurrencyBonus(PayMethod payMethod){
		Log.d("updateGiftbagView", "RebateRate="+payMethod.getRebateRate()+",currencyAmount="+PurchaseConstant.currencyAmount+",currencyUnit="+PurchaseConstant.currencyUnit);
	    if((int)(payMethod.getRebateRate()*PurchaseConstant.currencyAmount)>0){
	    	giftbagNameText.setText(mGiftbagName+" + "+(int) (payMethod.getRebateRate() * PurchaseConstant.currencyAmount) + PurchaseConstant.currencyUnit);
	    }else{
	    	giftbagNameText.setText(mGiftbagName);
	    }
		if((int)(payMethod.getRebateRate()*PurchaseConstant.currencyAmount)>0){
			// The badge shows the rate as a whole percentage, so 0.25 becomes 25. zh_TW gets its
			// own wording, and every other language gets "% Bonus".
			switch(Constant.language){
			case "zh_TW":
				currencyAmountText.setText("多贈 " + (int) (payMethod.getRebateRate() * 100) + "%");
				break;
			case "en_EN":
				currencyAmountText.setText((int) (payMethod.getRebateRate() * 100) + "% Bonus");
				break;
			default:
				currencyAmountText.setText((int) (payMethod.getRebateRate() * 100) + "% Bonus");
			}
			currencyAmountText.setVisibility(View.VISIBLE);
		}else{
			currencyAmountText.setText("");
			currencyAmountText.setVisibility(View.GONE);
		}	
	} 
	
	/**
	 * Callback from child windows and pay flows. onOpened brings this panel back reset to method
	 * 0, and onClosed removes the panel and the mask.
	 */
	public interface OnControlWindowListener{
		void onOpened();
		void onClosed(boolean isOpenOther);
	}
}
