/*
 * Builds the MOL points payment panel and keeps its figures in step with the chosen currency and
 * the platform's answers. initData reads the balance for the selected currency from the shared
 * PurchaseConstant.allVirBalance cache and works out what is still owed. initView shows those
 * numbers and keeps the four text views that change in fields. changeCurrency reruns initData and
 * rewrites those views. updateUIAndVirAmount takes the balance from a finished payment, shows it
 * and writes it back into the cache, so later lookups get it. The recharge button sends the
 * current currency and amount to PurchaseUtils.pay.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

/**
 * The MOL points panel: the virtual balance in the chosen currency, what is still owed, the MOL
 * notes and the recharge button, which pays through PurchaseUtils.pay and uses the balance when it
 * covers the amount.
 */
public class MolPayModel {
    private Activity mActivity;
    private PayMethod mPayMethod;
    private String mCurrencyId;
    private String mCurrencyName;
    private String mPayAmount;
    private String mServerId;
    private String mGiftbagId;

    private View mView;
    private TextView balance;
    private TextView needAmount;
    private TextView currency1;
    private TextView currency2;
    /**
     * The balance as the platform's text, and the amount still owed; they are "0" and the full
     * amount when no balance is found.
     */
    private String mBalance = "0";
    private double mNeedAmount = 0;

    public MolPayModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount, String serverId,
                       String giftbagId) {
        mActivity = activity;
        mPayMethod = payMethod;
        mCurrencyId = currencyId;
        mCurrencyName = currencyName;
        mPayAmount = payAmount;
        mServerId = serverId;
        mGiftbagId = giftbagId;
        initData(payMethod, currencyName, payAmount);
        initView();
    }

    /**
     * The balance held in the chosen currency, matched by name, and what it leaves owed.
     */
    private void initData(PayMethod payMethod, String selectedCurrencyName, String payAmount) {
        mBalance = "0";
        // Starts at the full amount, so a payment method with no cached balance, or no entry for
        // this currency, owes everything.
        mNeedAmount = Double.parseDouble(payAmount);
        // The cache is keyed by the payment method's unique id; a missing entry leaves the
        // defaults in place.
        VirtualBalance vb = PurchaseConstant.allVirBalance.get(payMethod.getPaymentUniqueId());
        if (vb != null) {
            ArrayList<Currency> currencyList = vb.getCurrencyList();
            for (int i = 0; i < currencyList.size(); i++) {
                Currency currency = currencyList.get(i);
                // Currencies are matched by name, not by id, and the first match wins.
                if (selectedCurrencyName.equals(currency.getCurrencyName())) {
                    mBalance = currency.getCurrencyCount();
                    // Owed is the amount minus the balance, floored at 0: an amount of "150" with
                    // a balance of "100" owes 50.0, and with "200" owes 0.0. Non-numeric text
                    // throws NumberFormatException out of the constructor or changeCurrency.
                    mNeedAmount = Math.max(0, Double.parseDouble(payAmount) - Double.parseDouble(mBalance));
                    break;
                }
            }
        }
    }

    private TextView text(String content, int color, int size) {
        TextView text = new TextView(mActivity);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A small left margin spaces out the labels and numbers that sit side by side in the
        // balance row.
        lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
        text.setLayoutParams(lp);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, size));
        text.setText(content);
        return text;
    }

    private void initView() {
        if (mView == null) {
            LinearLayout mainLL = new LinearLayout(mActivity);
            mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mainLL.setBackgroundColor(Color.WHITE);
            mainLL.setOrientation(LinearLayout.VERTICAL);

            ScrollView payMethodSV = new ScrollView(mActivity);
            payMethodSV.setLayoutParams(new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080),
                    PurchaseUtils.getPXHeight(mActivity, 470)));
            LinearLayout main = new LinearLayout(mActivity);
            main.setOrientation(LinearLayout.VERTICAL);

            // The row reads: balance label, balance, currency, still-owed label, owed amount in
            // red, then the currency again.
            LinearLayout balanceLL = new LinearLayout(mActivity);
            balanceLL.addView(text(PurchaseUtils.getWords("current_balance"), Color.rgb(49, 49, 49), 42));
            balance = text(mBalance, Color.rgb(49, 49, 49), 42);
            balance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            balanceLL.addView(balance);
            // currency1 and currency2 are kept so changeCurrency can relabel both.
            currency1 = text(mCurrencyName, Color.rgb(49, 49, 49), 42);
            balanceLL.addView(currency1);
            balanceLL.addView(text(PurchaseUtils.getWords("still_need_pay"), Color.rgb(49, 49, 49), 42));
            // String.valueOf on a double always shows a decimal part, e.g. 50.0, even for whole
            // amounts.
            needAmount = text(String.valueOf(mNeedAmount), Color.RED, 42);
            needAmount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            balanceLL.addView(needAmount);
            currency2 = text(mCurrencyName, Color.rgb(49, 49, 49), 42);
            balanceLL.addView(currency2);

            main.addView(balanceLL);
            main.addView(text(PurchaseUtils.getWords("mol_tip"), Color.rgb(150, 150, 150), 36));
            payMethodSV.addView(main);

            Button pay = new Button(mActivity);
            LayoutParams payLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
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
                    // The balance is used only when nothing is owed; the exact comparison works
                    // because initData floors the owed amount at exactly 0. No pay method data or
                    // account is sent.
                    PurchaseUtils.pay(mPayMethod, mServerId, mGiftbagId, "", mNeedAmount == 0, mPayAmount, mCurrencyId, mCurrencyName, "");
                }
            });

            mainLL.addView(payMethodSV);
            mainLL.addView(pay);
            mView = mainLL;
        }
    }

    public View getView() {
        return mView;
    }

    /**
     * Needs the views from initView, which the constructor builds first. The figures are rewritten
     * in place rather than rebuilding the panel, with the balance and owed amount looked up in the
     * cache again.
     */
    public void changeCurrency(PayMethod payMethod, String currencyId, String selectedCurrencyName, String payAmount) {
        mCurrencyId = currencyId;
        mCurrencyName = selectedCurrencyName;
        mPayAmount = payAmount;
        initData(payMethod, selectedCurrencyName, payAmount);
        balance.setText(mBalance);
        currency1.setText(mCurrencyName);
        needAmount.setText(String.valueOf(mNeedAmount));
        currency2.setText(mCurrencyName);
    }

    /**
     * Shows the balance the platform answered after a payment, and writes it into the shared
     * balance cache.
     */
    public void updateUIAndVirAmount(PayOrder payOrder, String virtualAmount) {
        mBalance = virtualAmount;
        // Owed is worked out against the order's amount, not mPayAmount: an order of 150 with a
        // new balance of "30" owes 120.0.
        mNeedAmount = Math.max(0, Double.parseDouble(payOrder.getPayAmount()) - Double.parseDouble(mBalance));
        // The currency labels stay as they are, because the currency has not changed.
        balance.setText(mBalance);
        needAmount.setText(String.valueOf(mNeedAmount));
        VirtualBalance vb = PurchaseConstant.allVirBalance.get(payOrder.getPayMethod().getPaymentUniqueId());
        if (vb != null) {
            for (Currency currency : vb.getCurrencyList()) {
                // Every cached currency with the shown name gets the new balance, so a later
                // changeCurrency back to it shows the updated figure.
                if (mCurrencyName.equals(currency.getCurrencyName())) {
                    currency.setCurrencyCount(mBalance);
                }
            }
        }
    }
}
