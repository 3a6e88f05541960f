/*
 * Builds and shows a full-screen purchase panel for one gift bag: a top bar with a close button, a
 * price header with a currency picker and a bonus badge, a region-filtered list of pay groups, and
 * a panel holding the chosen method's payment view. The constructor asks PayGroupUtils for the pay
 * groups of the default price, then calls updateUIData(0), which picks a group, works out currency
 * id, currency and price from the gear entries matching that price, and builds payView through
 * initPayView. createWindow must run after that, since it reads those values; showWindow adds its
 * result to the activity's window manager and removeWindow tears it down. State is shared through
 * static fields of PurchaseConstant and Constant, such as the current gift bag, the per-type
 * payment models and the isNewPay flag.
 */
package com.bravalio.platform.android.newpay.horizontal;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.horizontal.adapter.PayMethodsAdapter;
import com.bravalio.platform.android.newpay.horizontal.widget.BankModel;
import com.bravalio.platform.android.newpay.horizontal.widget.CombineModel;
import com.bravalio.platform.android.newpay.horizontal.widget.CommonPayModel;
import com.bravalio.platform.android.newpay.horizontal.widget.FixedAmountModel;
import com.bravalio.platform.android.newpay.horizontal.widget.MolPayModel;
import com.bravalio.platform.android.newpay.horizontal.widget.MyCardModel;
import com.bravalio.platform.android.newpay.horizontal.widget.OneCardModel;
import com.bravalio.platform.android.newpay.horizontal.widget.VirtualBankModel;
import com.bravalio.platform.android.newpay.horizontal.widget.WebATMModel;
import com.bravalio.platform.android.newpay.model.GearInfo;
import com.bravalio.platform.android.newpay.model.Giftbag;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.PurchaseUtils.OnSelectedItemListener;
import com.bravalio.platform.android.newpay.request.PayGroupUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

public class HorizontalPayWindow {
	/**
	 * Ids 1 to 5 are set on views in createWindow only so RelativeLayout rules such as BELOW and
	 * RIGHT_OF can name a sibling; they must stay distinct within this layout.
	 */
	private static final int GIFT_BAG_NAME_TEXTVIEW_ID = 5;
	private static int NAVIGATION_BAR_ID = 1;
	private static int GIFTBAG_LAYOUT_ID = 2;

	private static int SELECT_TITLE_ID = 3;

	private static int CURRENCY_TEXTVIEW_ID = 4;

	private Activity mActivity = null;
	/**
	 * These views are created in createWindow and stay null until it runs; the list, region and
	 * currency handlers update them in place.
	 */
	private TextView currency;
	private TextView price;
	private TextView regions;
	private TextView giftbagName;
	private TextView currencyAmountText;
	/**
	 * Right-hand container whose single child is the current payView; the list and region handlers
	 * swap that child.
	 */
	private RelativeLayout showPM;

	private boolean showDouble = false;
	/**
	 * mCurrencyId, mDisplayCurrency and mDisplayPrice hold the selection shown in the header and
	 * passed to every payment model; updateUIData and the currency picker overwrite them.
	 */
	private String mServerId, mGiftbagId, mGiftbagName, mDefaultPrice,
			mDisplayCurrency, mDisplayPrice, mCurrencyId, mGoogleCurrency,
			mGooglePrice;
	/**
	 * mWindow caches the built layout: non-null means createWindow has built it and removeWindow
	 * has not yet cleared it.
	 */
	private View mWindow, payView;
	/**
	 * First method of the current group; set by updateUIData and read by initPayView,
	 * initPayCurrency and the bonus badge.
	 */
	private PayMethod currentPayMethod = null;
	private Drawable reDownPic;

	/**
	 * Local copies of the models also stored in PurchaseConstant.mcm and PurchaseConstant.ocm.
	 */
	private MyCardModel mcm = null;
	private OneCardModel ocm = null;

	private Dialog loadingDialog;
	/**
	 * Parallel lists rebuilt together by initPayCurrency: the name at index i is the currency name
	 * of the GearInfo at index i.
	 */
	private ArrayList<String> currencyNameList;
	private ArrayList<GearInfo> currencyList;

	private PayMethodsAdapter pmAdapter;

	public HorizontalPayWindow(Activity activity, String serverId,
			String giftbagId, String giftbagName, String defaultPrice,
			boolean showDouble, String googleCurrency, String googlePrice) {
		// Raised before anything else; removeWindow and the failure path of showWindow lower it
		// again.
		Constant.isNewPay = true;
		this.mActivity = activity;
		this.mServerId = serverId;
		this.mGiftbagId = giftbagId;
		this.mGiftbagName = giftbagName;
		this.mDefaultPrice = defaultPrice;
		this.showDouble = showDouble;
		this.mGoogleCurrency = googleCurrency;
		this.mGooglePrice = googlePrice;
		// Runs before updateUIData(0), which reads the pay group lists in PurchaseConstant.
		PayGroupUtils.getPayGroupsByGear(mDefaultPrice);

		// Position 0 selects the first group so that payView and the display values exist before
		// createWindow is called.
		updateUIData(0);
	}

	// Picks the pay group at the given position and resolves the currency and price to show
	public void updateUIData(int location) {

		// With no groups nothing here runs, so currentPayMethod, payView and the display fields
		// keep their earlier values, which are null on the first call.
		if (PurchaseConstant.showPayGroups.size() != 0) {
			PayGroup currentGroup = PurchaseConstant.showPayGroupsByRegion
					.get(location);
			// Only the first method feeds the header; a group with several methods is shown
			// through CombineModel in initPayView.
			currentPayMethod = currentGroup.getMethods().get(0);
			String methodCode = currentPayMethod.getMethodCode();
			ArrayList<GearInfo> giList = currentPayMethod.getGearInfoList();
			String currencyName = "";
			String payAmount = "";
			// Takes the first gear whose default amount equals mDefaultPrice as a number, so "6"
			// and "6.00" match. If none matches, currency and amount stay empty strings and
			// mCurrencyId keeps its previous value; a non-numeric amount makes parseDouble throw
			// NumberFormatException.
			for (int i = 0; i < giList.size(); i++) {
				GearInfo gi = giList.get(i);
				String defaultAmount = gi.getDefaultAmount();
				if (Double.parseDouble(defaultAmount) == Double
						.parseDouble(mDefaultPrice)) {
					// The currency id always comes from the gear entry, even when the store's
					// currency and price are shown instead.
					mCurrencyId = gi.getCurrencyId();
					// Only for google_play with both store values non-empty do the store's
					// currency and price replace the gear's, e.g. store values "TWD" and "190" win
					// over the gear's own name and pay amount.
					if (!TextUtils.isEmpty(mGoogleCurrency)
							&& !TextUtils.isEmpty(mGooglePrice)
							&& methodCode.equals("google_play")) {
						currencyName = mGoogleCurrency;
						payAmount = mGooglePrice;
						break;
					} else {
						currencyName = gi.getCurrencyName();
						payAmount = gi.getPayAmount();
						break;
					}
				}
			}
			mDisplayCurrency = currencyName;
			mDisplayPrice = payAmount;
			// A new Giftbag replaces the shared current gift bag on every call, carrying only this
			// window's id and name.
			PurchaseConstant.currentGiftbag = new Giftbag();
			PurchaseConstant.currentGiftbag.setGiftbagId(mGiftbagId);
			PurchaseConstant.currentGiftbag.setGiftbagName(mGiftbagName);
			initPayView(currentGroup);
		}
	}

	/**
	 * Rebuilds both currency lists for the current method on each call; it reads the currency
	 * TextView, so it needs createWindow to have run.
	 */
	private void initPayCurrency() {
		currencyNameList = new ArrayList<String>();
		currencyList = new ArrayList<GearInfo>();

		String payMethodCode = currentPayMethod.getMethodCode();
		String defaultCurrency = currency.getText().toString().trim();
		// For Google Play with a shown currency other than USD and a store price passed in, the
		// store currency comes first, with an empty currency id and the store price.
		if (payMethodCode.equals("google_play") && !defaultCurrency.equals("USD")
				&& !TextUtils.isEmpty(mGooglePrice)) {
			GearInfo googleGearInfo = new GearInfo();
			googleGearInfo.setCurrencyId("");
			googleGearInfo.setCurrencyName(defaultCurrency);
			googleGearInfo.setPayAmount(mGooglePrice);
			currencyList.add(googleGearInfo);
			currencyNameList.add(defaultCurrency);
		}

		ArrayList<GearInfo> giList = currentPayMethod.getGearInfoList();
		// Adds every gear matching the default price, using the same numeric comparison as
		// updateUIData. If the store entry above has the same name as a gear's currency, the name
		// is listed twice and onSelected matches the first one, the store entry.
		for (int i = 0; i < giList.size(); i++) {
			GearInfo gi = giList.get(i);
			String defaultAmount = gi.getDefaultAmount();
			if (Double.parseDouble(defaultAmount) == Double
					.parseDouble(mDefaultPrice)) {
				currencyList.add(gi);
				currencyNameList.add(gi.getCurrencyName());
			}

		}
	}

	private void initPayView(PayGroup currentGroup) {
		// Clears every shared model reference so only the one built below is non-null;
		// showCurrencyLV relies on this to forward a currency change only to the live model.
		payView = null;
		PurchaseConstant.cpm = null;
		PurchaseConstant.mpm = null;
		PurchaseConstant.fam = null;
		PurchaseConstant.mcm = null;
		PurchaseConstant.ocm = null;
		XinydUtils.logE("payGroup: " + currentGroup.getGroupCode());
		ArrayList<PayMethod> methods = currentGroup.getMethods();
		// A group with more than one method is shown as a whole by CombineModel, and no shared
		// model reference is set.
		if (methods.size() > 1) {
			payView = new CombineModel(mActivity, currentGroup,
					mCurrencyId, mDisplayCurrency, mDisplayPrice, mServerId,
					mGiftbagId).getView();
		} else {
			// Single-method branch: currentPayMethod is the group's only method, set by
			// updateUIData.
			String methodCode = currentPayMethod.getMethodCode();
			// Maps the method code to a view sign; a missing or empty sign becomes "" and so falls
			// to CommonPayModel.
			String payViewSign = PurchaseConstant.payMethodToView.get(methodCode);

			if (TextUtils.isEmpty(payViewSign)) {
				payViewSign = "";
			}
			XinydUtils.logE("methodCode: " + methodCode + ", payViewSign: "
					+ payViewSign);
			// Of these branches only myCard, mol, fixedAmount, oneCard and the default common
			// model are kept in PurchaseConstant; webAtm, bank and virtualBank models are reached
			// only through their view.
			if (payViewSign.equals("myCard")) {
				PurchaseConstant.mcm = mcm = new MyCardModel(mActivity, currentPayMethod, mCurrencyId,
						mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = mcm.getView();
			} else if (payViewSign.equals("mol")) {
				PurchaseConstant.mpm = new MolPayModel(mActivity, currentPayMethod, mCurrencyId,
						mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = PurchaseConstant.mpm.getView();
			} else if (payViewSign.equals("webAtm")) {
				payView = new WebATMModel(mActivity, currentPayMethod,
						mCurrencyId, mDisplayCurrency, mDisplayPrice,
						mServerId, mGiftbagId).getView();
			} else if (payViewSign.equals("bank")) {
				payView = new BankModel(mActivity, currentPayMethod,
						mCurrencyId, mDisplayCurrency, mDisplayPrice,
						mServerId, mGiftbagId).getView();
			} else if (payViewSign.equals("virtualBank")) {
				payView = new VirtualBankModel(mActivity,
						currentPayMethod, mCurrencyId, mDisplayCurrency,
						mDisplayPrice, mServerId, mGiftbagId).getView();
			} else if (payViewSign.equals("fixedAmount")) {
				PurchaseConstant.fam = new FixedAmountModel(mActivity, currentPayMethod,
						mCurrencyId, mDisplayCurrency, mDisplayPrice,
						mServerId, mGiftbagId);
				payView = PurchaseConstant.fam.getView();
			} else if (payViewSign.equals("oneCard")) {
				PurchaseConstant.ocm = ocm = new OneCardModel(mActivity, currentPayMethod, mCurrencyId,
						mDisplayCurrency, mDisplayPrice, mServerId, mGiftbagId);
				payView = ocm.getView();
			} else {
				PurchaseConstant.cpm = new CommonPayModel(mActivity, currentPayMethod,
						mCurrencyId, mDisplayCurrency, mDisplayPrice,
						mServerId, mGiftbagId);
				payView = PurchaseConstant.cpm.getView();
			}
		}

	}

	public void showWindow(boolean isLand) {

		// A negative value means no orientation was requested, so only then is the window locked
		// to landscape or portrait per isLand; an orientation already set is kept.
		if (mActivity.getRequestedOrientation() < 0) {
			int ori = isLand ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mActivity.setRequestedOrientation(ori);
		}

		// If building or adding the view throws, the trace is printed, no window is shown and the
		// game is told the window closed.
		try {
			View view = createWindow();
			// Full-screen application panel that keeps the screen on, with a translucent pixel
			// format, centered in the activity window.
			WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					PixelFormat.TRANSLUCENT);
			windowParams.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(view, windowParams);
		} catch (Exception ex) {
			ex.printStackTrace();
			Constant.isNewPay = false;
			if (Constant.onClosePayViewListener != null) {
				Constant.onClosePayViewListener.onClosed();
			}
		}
	}

	/**
	 * Builds the tree once and returns the cached one on later calls. It uses payView,
	 * mDisplayCurrency, mDisplayPrice and currentPayMethod, which updateUIData must have set.
	 */
	public View createWindow() {
		if (mWindow != null) {
			return mWindow;
		} else {
			// The root stacks three bands: navigationBar at the top, giftbagLayout below it, and
			// bottom filling the rest.
			RelativeLayout main = new RelativeLayout(mActivity);
			LayoutParams mainLP = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			main.setLayoutParams(mainLP);
			main.setBackgroundColor(Color.rgb(249, 249, 249));

			// 上面的标题
			RelativeLayout navigationBar = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams navigationBarLayParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					PurchaseUtils.getPXHeight(mActivity, 130));
			navigationBarLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			navigationBar.setLayoutParams(navigationBarLayParams);
			navigationBar.setBackgroundColor(Color.WHITE);
			navigationBar.setId(NAVIGATION_BAR_ID);

			TextView title = new TextView(mActivity);
			RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleLP.addRule(RelativeLayout.CENTER_VERTICAL);
			titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleLP.setMargins(PurchaseUtils.getPXWidth(mActivity, 40), 0, 0, 0);
			title.setLayoutParams(titleLP);
			title.setText(PurchaseUtils.getWords("horizontal_title"));
			title.setTextColor(Color.rgb(150, 150, 150));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXHeight(mActivity, 42));

			ImageButton closePayWindow = new ImageButton(mActivity);
			RelativeLayout.LayoutParams closePayWindowLayParams = new RelativeLayout.LayoutParams(
					PurchaseUtils.getPXHeight(mActivity, 60),
					PurchaseUtils.getPXHeight(mActivity, 60));
			closePayWindowLayParams
					.addRule(RelativeLayout.CENTER_VERTICAL);
			closePayWindowLayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closePayWindowLayParams.setMargins(0, 0,
					PurchaseUtils.getPXWidth(mActivity, 40), 0);
			closePayWindow.setLayoutParams(closePayWindowLayParams);
			closePayWindow
					.setBackground(XinydPictureUtils
							.getDrawableFromResource(mActivity,
									"new_purchase_close"));
			// The close button goes through removeWindow, which also notifies the close listener
			// and clears the isNewPay flag.
			closePayWindow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeWindow();
				}
			});

			View lineView = new View(mActivity);
			RelativeLayout.LayoutParams lineViewLayParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 2);
			lineViewLayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lineView.setLayoutParams(lineViewLayParams);
			lineView.setBackgroundColor(Color.rgb(229, 229, 229));

			navigationBar.addView(title);
			navigationBar.addView(closePayWindow);
			navigationBar.addView(lineView);

			// 礼包信息内容
			RelativeLayout giftbagLayout = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams giftbagLayoutLayParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					PurchaseUtils.getPXHeight(mActivity, 215));
			giftbagLayoutLayParams.addRule(RelativeLayout.BELOW,
					NAVIGATION_BAR_ID);
			giftbagLayout.setLayoutParams(giftbagLayoutLayParams);
			giftbagLayout.setId(GIFTBAG_LAYOUT_ID);
			RelativeLayout giftbagRL = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams giftbagRLLP = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			giftbagRLLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			giftbagRL.setLayoutParams(giftbagRLLP);

			// Row of currency, arrow and price; its id anchors giftbagName and the bonus badge
			// placed below it.
			LinearLayout priceLL = new LinearLayout(mActivity);
			RelativeLayout.LayoutParams priceLLLP = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			priceLLLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			priceLL.setLayoutParams(priceLLLP);
			priceLL.setId(CURRENCY_TEXTVIEW_ID);
			priceLL.setGravity(Gravity.CENTER_VERTICAL);

			currency = new TextView(mActivity);
			LinearLayout.LayoutParams currencyLP = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currency.setLayoutParams(currencyLP);
			currency.setPadding(0, 0, 0, 0);
			currency.setTextColor(Color.rgb(146, 146, 146));
			currency.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXHeight(mActivity, 36));
			currency.setText(mDisplayCurrency);
			currency.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			currency.setGravity(Gravity.CENTER_VERTICAL);
			// The currency text and the arrow beside it both open the currency picker.
			currency.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showCurrencyLV();
				}
			});
			ImageView downImg = new ImageView(mActivity);
			LinearLayout.LayoutParams downImgLP = new LinearLayout.LayoutParams(
					PurchaseUtils.getPXWidth(mActivity, 26),
					PurchaseUtils.getPXHeight(mActivity, 13));
			downImgLP.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0,
					0);
			downImg.setLayoutParams(downImgLP);
			downImg.setBackgroundDrawable(XinydPictureUtils
					.getDrawableFromResource(mActivity, "icon_down"));
			downImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showCurrencyLV();
				}
			});
			price = new TextView(mActivity);
			LinearLayout.LayoutParams priceLP = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			priceLP.setMargins(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
			price.setLayoutParams(priceLP);
			price.setPadding(0, 0, 0, 0);
			price.setTextColor(Color.rgb(240, 167, 9));
			price.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXHeight(mActivity, 50));
			price.setText(mDisplayPrice);
			price.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			price.setGravity(Gravity.CENTER);

			priceLL.addView(currency);
			priceLL.addView(downImg);
			priceLL.addView(price);

			// Its text is later rewritten by updateGiftbagViewByCurrencyBonus to add the bonus
			// amount.
			giftbagName = new TextView(mActivity);
			RelativeLayout.LayoutParams giftbagNameLP = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					PurchaseUtils.getPXHeight(mActivity, 60));
			giftbagNameLP.addRule(RelativeLayout.BELOW, CURRENCY_TEXTVIEW_ID);
			giftbagNameLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			giftbagName.setLayoutParams(giftbagNameLP);
			giftbagName.setPadding(0, 0, 0, 0);
			giftbagName.setTextColor(Color.rgb(146, 146, 146));
			giftbagName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXHeight(mActivity, 42));
			giftbagName.setText(mGiftbagName);
			giftbagName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			giftbagName.setId(GIFT_BAG_NAME_TEXTVIEW_ID);

			currencyAmountText = new TextView(mActivity);
			RelativeLayout.LayoutParams currencyAmountTextParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					PurchaseUtils.getPXHeight(mActivity, 45));
			// The bonus badge sits to the right of the gift bag name, on the line below the price
			// row.
			currencyAmountTextParams.addRule(RelativeLayout.RIGHT_OF,
					GIFT_BAG_NAME_TEXTVIEW_ID);
			currencyAmountTextParams.addRule(RelativeLayout.BELOW,
					CURRENCY_TEXTVIEW_ID);
			currencyAmountTextParams.setMargins(
					PurchaseUtils.getPXHeight(mActivity, 25),
					PurchaseUtils.getPXHeight(mActivity, 9), 0, 0);
			currencyAmountText.setLayoutParams(currencyAmountTextParams);
			GradientDrawable currencyAmountTextBackground = new GradientDrawable();
			currencyAmountTextBackground.setColor(Color.RED);
			currencyAmountTextBackground
					.setCornerRadii(new float[] {
							PurchaseUtils.getPXHeight(mActivity, 5),
							PurchaseUtils.getPXHeight(mActivity, 5),
							PurchaseUtils.getPXHeight(mActivity, 5),
							PurchaseUtils.getPXHeight(mActivity, 5),
							PurchaseUtils.getPXHeight(mActivity, 5),
							PurchaseUtils.getPXHeight(mActivity, 5),
							PurchaseUtils.getPXHeight(mActivity, 5),
							PurchaseUtils.getPXHeight(mActivity, 5) });
			currencyAmountText.setBackground(currencyAmountTextBackground);
			currencyAmountText.setTextColor(Color.WHITE);
			currencyAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXHeight(mActivity, 30));
			currencyAmountText.setPadding(
					PurchaseUtils.getPXHeight(mActivity, 5),
					PurchaseUtils.getPXHeight(mActivity, 5),
					PurchaseUtils.getPXHeight(mActivity, 5),
					PurchaseUtils.getPXHeight(mActivity, 5));
			currencyAmountText.setIncludeFontPadding(false);

			// Must follow the creation of giftbagName and currencyAmountText, which it writes to,
			// and needs currentPayMethod non-null, that is, updateUIData must have found a group.
			updateGiftbagViewByCurrencyBonus(currentPayMethod);
			giftbagRL.addView(priceLL);
			giftbagRL.addView(giftbagName);
			giftbagRL.addView(currencyAmountText);
			giftbagLayout.addView(giftbagRL);

			RelativeLayout bottom = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bottomParams.addRule(RelativeLayout.BELOW, GIFTBAG_LAYOUT_ID);
			bottom.setLayoutParams(bottomParams);
			bottom.setBackgroundColor(Color.WHITE);

			View lineView1 = new View(mActivity);
			RelativeLayout.LayoutParams lineView1LayParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 2);
			lineView1LayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lineView1.setLayoutParams(lineView1LayParams);
			lineView1.setBackgroundColor(Color.rgb(229, 229, 229));

			// Left column, a fixed 740 wide, with the region header above the list of pay groups.
			RelativeLayout selectPM = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams selectPMLP = new RelativeLayout.LayoutParams(
					PurchaseUtils.getPXWidth(mActivity, 740),
					LayoutParams.MATCH_PARENT);
			selectPMLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			selectPMLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			selectPMLP.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 2), 0,
					0);
			selectPM.setLayoutParams(selectPMLP);

			RelativeLayout selectTitle = new RelativeLayout(mActivity);
			selectTitle.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					PurchaseUtils.getPXHeight(mActivity, 110)));
			selectTitle.setBackgroundDrawable(XinydPictureUtils
					.getDrawableFromResource(mActivity, "select_title_bg"));
			selectTitle.setId(SELECT_TITLE_ID);

			TextView selectTV = new TextView(mActivity);
			RelativeLayout.LayoutParams selectTVLP = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			selectTVLP.addRule(RelativeLayout.CENTER_VERTICAL);
			selectTVLP.setMargins(PurchaseUtils.getPXWidth(mActivity, 40), 0, 0,
					0);
			selectTV.setLayoutParams(selectTVLP);
			selectTV.setText(PurchaseUtils.getWords("choose_pay_method"));
			selectTV.setTextColor(Color.rgb(49, 49, 49));
			selectTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXHeight(mActivity, 42));

			regions = new TextView(mActivity);
			RelativeLayout.LayoutParams regionsLP = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			regionsLP.addRule(RelativeLayout.CENTER_VERTICAL);
			regionsLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			regionsLP.setMargins(0, 0, PurchaseUtils.getPXWidth(mActivity, 40),
					0);
			regions.setLayoutParams(regionsLP);

			// An empty default pay area is shown as the localized "all" word.
			if (TextUtils.isEmpty(PurchaseConstant.defaultPayArea)) {
				regions.setText(PurchaseUtils.getWords("all"));
			} else {
				regions.setText(PurchaseConstant.defaultPayArea);
			}

			regions.setTextColor(Color.rgb(125, 125, 125));
			regions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					PurchaseUtils.getPXHeight(mActivity, 36));
			// setCompoundDrawables draws the drawable at its own bounds, so the bounds are set
			// first to size the arrow.
			reDownPic = XinydPictureUtils.getDrawableFromResource(mActivity,
					"icon_down");
			reDownPic.setBounds(0, 0,
					PurchaseUtils.getPXWidth(mActivity, 26),
					PurchaseUtils.getPXHeight(mActivity, 13));
			regions.setCompoundDrawables(null, null, reDownPic, null);
			regions.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(
					mActivity, 10));
			regions.setGravity(Gravity.CENTER);
			regions.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showRegionLV();
				}
			});
			selectTitle.addView(selectTV);
			selectTitle.addView(regions);

			ListView payMethodsLV = new ListView(mActivity);
			RelativeLayout.LayoutParams payMethodsLP = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			payMethodsLP.addRule(RelativeLayout.BELOW, SELECT_TITLE_ID);
			payMethodsLV.setLayoutParams(payMethodsLP);
			payMethodsLV
					.setBackgroundDrawable(XinydPictureUtils
							.getDrawableFromResource(mActivity,
									"unselect_pay_method"));
			// The adapter starts filtered by the default pay area; the region picker changes it
			// with changeRegion.
			pmAdapter = new PayMethodsAdapter(mActivity,
					PurchaseConstant.defaultPayArea);
			payMethodsLV.setAdapter(pmAdapter);
			payMethodsLV.setDivider(null);
			payMethodsLV
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int location, long id) {
							// The clicked position is passed straight to updateUIData, which
							// indexes showPayGroupsByRegion, so the adapter's rows are taken to
							// follow that list's order.
							pmAdapter.changeSelected(location);
							updateUIData(location);
							// Header text, badge and payment panel are refreshed from the values
							// updateUIData just recomputed.
							currency.setText(mDisplayCurrency);
							price.setText(mDisplayPrice);
							updateGiftbagViewByCurrencyBonus(currentPayMethod);
							// The old payment view is removed first so showPM holds only the new
							// payView.
							showPM.removeAllViews();
							showPM.addView(payView);
						}
					});

			selectPM.addView(selectTitle);
			selectPM.addView(payMethodsLV);

			// Right-hand panel, fixed 1080 by 650, showing the payView built by the constructor's
			// updateUIData call.
			showPM = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams showPMParams = new RelativeLayout.LayoutParams(
					PurchaseUtils.getPXWidth(mActivity, 1080),
					PurchaseUtils.getPXHeight(mActivity, 650));
			showPMParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			showPMParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			showPMParams.setMargins(0,
					PurchaseUtils.getPXHeight(mActivity, 40),
					PurchaseUtils.getPXWidth(mActivity, 50), 0);
			showPM.setLayoutParams(showPMParams);
			showPM.setBackgroundColor(Color.RED);
			showPM.addView(payView);

			bottom.addView(lineView1);
			bottom.addView(selectPM);
			bottom.addView(showPM);
			main.addView(navigationBar);
			main.addView(giftbagLayout);
			main.addView(bottom);
			// Cached so later calls return this same tree.
			mWindow = main;
			return mWindow;
		}
	}

	/**
	 * Opens a picker over the names of all pay regions, passing the region text currently shown.
	 */
	private void showRegionLV() {
		OnSelectedItemListener listener = new OnSelectedItemListener() {

			@Override
			public void onSelected(String region) {
				// On a choice, the list is filtered to that region and the first group of the
				// filtered list is selected, so the header, badge and payment panel all follow it.
				regions.setText(region);
				pmAdapter.changeRegion(region);
				updateUIData(0);
				currency.setText(mDisplayCurrency);
				price.setText(mDisplayPrice);
				updateGiftbagViewByCurrencyBonus(currentPayMethod);
				showPM.removeAllViews();
				showPM.addView(payView);

			}

		};
		ArrayList<String> payRegionNameList = new ArrayList<String>();
		for (int i = 0; i < PurchaseConstant.allPayRegionsList.size(); i++) {
			payRegionNameList.add(PurchaseConstant.allPayRegionsList.get(i).getRegionName());
		}
		new SelectWindow(mActivity, regions.getText()
				.toString(), payRegionNameList, listener).showWindow(false);

	}

	/**
	 * The lists are rebuilt on each opening because the current method may have changed since the
	 * last one.
	 */
	private void showCurrencyLV() {
		initPayCurrency();
		OnSelectedItemListener listener = new OnSelectedItemListener() {

			@Override
			public void onSelected(String currencyName) {
				// Matches the chosen name against currencyList and takes the first match, updating
				// id, currency and price and the header text.
				for (int i = 0; i < currencyList.size(); i++) {
					GearInfo gi = currencyList.get(i);
					if (currencyName.equals(gi.getCurrencyName())) {
						mDisplayCurrency = gi.getCurrencyName();
						mDisplayPrice = gi.getPayAmount();
						mCurrencyId = gi.getCurrencyId();
						currency.setText(mDisplayCurrency);
						price.setText(mDisplayPrice);

						// Only the mol, myCard and oneCard models receive the change; payView is
						// not rebuilt, so other models keep the values they were built with.
						if (PurchaseConstant.mpm != null) {
							PurchaseConstant.mpm.changeCurrency(currentPayMethod,
									mCurrencyId, mDisplayCurrency, mDisplayPrice);
						}
						if (PurchaseConstant.mcm != null) {
							PurchaseConstant.mcm.changeCurrency(currentPayMethod,
									mCurrencyId, mDisplayCurrency, mDisplayPrice);
						}
						if (PurchaseConstant.ocm != null) {
							PurchaseConstant.ocm.changeCurrency(currentPayMethod,
									mCurrencyId, mDisplayCurrency, mDisplayPrice);
						}
						break;
					}

				}
			}

		};
		new SelectWindow(mActivity, currency.getText()
				.toString(), currencyNameList, listener).showWindow(false);
	}

	/**
	 * Does nothing until createWindow has built the tree; the work is posted to the UI thread so
	 * it may be called from any thread.
	 */
	public void removeWindow() {
		if (mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The close listener is told before the view goes away.
					Constant.isNewPay = false;
					if (Constant.onClosePayViewListener != null) {
						Constant.onClosePayViewListener.onClosed();
					}
					// Hosted by PayActivity the view is the activity's content, so the activity ends.
					if (mActivity instanceof PayActivity) {
						mActivity.finish();
					} else {
						mActivity.getWindowManager().removeView(mWindow);
					}
					// Clearing the cache lets createWindow build a fresh tree and makes further
					// removeWindow calls do nothing.
					mWindow = null;
				}
			});
		}
	}

	/**
	 * Callers pass the currentPayMethod field. The bonus is rebate rate times
	 * PurchaseConstant.currencyAmount, cut to an int: rate 0.1 with amount 600 gives 60, so the
	 * name reads "<name> + 60<unit>" and the badge "10% Bonus".
	 */
	public void updateGiftbagViewByCurrencyBonus(PayMethod currentPayMethod) {
		Log.d("updateGiftbagView", "RebateRate="
				+ currentPayMethod.getRebateRate() + ",currencyAmount="
				+ PurchaseConstant.currencyAmount + ",currencyUnit="
				+ PurchaseConstant.currencyUnit);

		// A product below 1, such as 0.001 times 600 = 0.6, truncates to 0, so the plain name is
		// shown and the badge is hidden.
		if ((int) (currentPayMethod.getRebateRate() * PurchaseConstant.currencyAmount) > 0) {
			giftbagName.setText(mGiftbagName
					+ " + "
					+ (int) (currentPayMethod.getRebateRate() * PurchaseConstant.currencyAmount)
					+ PurchaseConstant.currencyUnit);
		} else {
			giftbagName.setText(mGiftbagName);
		}
		if ((int) (currentPayMethod.getRebateRate() * PurchaseConstant.currencyAmount) > 0) {

			// The percentage is also truncated, e.g. rate 0.155 shows 15; en_EN and any other
			// language get the English text, zh_TW the Chinese one.
			switch (Constant.language) {
			case "en_EN":
				currencyAmountText.setText((int) (currentPayMethod
						.getRebateRate() * 100) + "% Bonus");
				break;

			case "zh_TW":
				currencyAmountText.setText("多赠 "
						+ (int) (currentPayMethod.getRebateRate() * 100) + "%");
				break;

			default:
				currencyAmountText.setText((int) (currentPayMethod
						.getRebateRate() * 100) + "% Bonus");
				break;
			}
			currencyAmountText.setVisibility(TextView.VISIBLE);
		} else {
			// The badge is emptied and set to GONE, so it takes no space beside the name.
			currencyAmountText.setText("");
			currencyAmountText.setVisibility(TextView.GONE);
		}
	}
}
