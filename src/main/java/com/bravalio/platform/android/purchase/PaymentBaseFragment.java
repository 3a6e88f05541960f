/*
 * Shows a store's goods under its tips text and buys the goods the user taps. The tap handler
 * sends createOrder on a new thread, then posts the platform's answer to the subclass's
 * handleOrder on the UI thread. The goods and tips are set only by the two-argument constructor
 * and are read once, when the view is built.
 */
package com.bravalio.platform.android.purchase;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.newpay.model.PurchaseMid;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A store's goods list: the tips, then one button a goods. A tap creates the order off the UI
 * thread (createOrder), then hands its answer to the store's purchase (handleOrder) on the UI
 * thread.
 */
public abstract class PaymentBaseFragment extends Fragment {
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();
	private String tips = "";

	/**
	 * When Android recreates a fragment it uses this constructor, which leaves the goods list
	 * empty, so only an empty tips view is shown.
	 */
	public PaymentBaseFragment() {
	}

	public PaymentBaseFragment(ArrayList<Goods> goodsList, String tips) {
		this.goodsList = goodsList;
		this.tips = tips;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		// 16 dp is converted to pixels for the screen's density and used on all four sides.
		int padding = XinydUtils.dip2px(getActivity(), 16);
		layout.setPadding(padding, padding, padding, padding);
		TextView tipsView = new TextView(getActivity());
		tipsView.setText(tips);
		tipsView.setTextColor(Color.rgb(49, 49, 49));
		layout.addView(tipsView);
		for (final Goods goods : goodsList) {
			Button button = new Button(getActivity());
			button.setText(goods.getName() + "  " + goods.getPrice());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buy(goods);
				}
			});
			layout.addView(button);
		}
		return layout;
	}

	private void buy(final Goods goods) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request runs on this thread because Android does not allow network calls
					// on the UI thread. handleOrder is posted back because views may only be
					// changed on the UI thread.
					final String res = createOrder(goods);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleOrder(res, goods);
						}
					});
				} catch (IOException e) {
					XinydToastUtil.showMessage(getActivity(), XinydUtils.getWords("networkError"));
				}
			}
		}).start();
	}

	/**
	 * Creates the goods' order at the platform; the answer's text holds order_sn.
	 */
	public String createOrder(Goods goods) throws IOException {
		// Builds its own parameters instead of using PurchaseRequest's, so no language or
		// pay_version is sent, and method_code and trigger_mode have the same fixed value for
		// every subclass. It is public and not final, so a store can override it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId());
		params.put("package_name", Constant.packageName);
		params.put("channel", Constant.channel);
		params.put("giftbag_id", goods.getGoodsId());
		params.put("pay_amount", goods.getPrice());
		params.put("method_code", "naver");
		params.put("trigger_mode", "naver");
		params.put("extra_data", goods.getExtra());
		return XinydUtils.makeRequest(Constant.payURL, params, PurchaseMid.INITIAL_PAY_ORDER);
	}

	/** The store's purchase of the goods, for the order in res. */
	public abstract void handleOrder(String res, Goods goods);
}
