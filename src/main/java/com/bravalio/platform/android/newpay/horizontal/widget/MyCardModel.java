/*
 * Builds and runs a payment panel that pays an amount in a chosen currency, either from a cached
 * virtual balance or with a card number and password. The constructor reads the cached balance for
 * the payment method into mBalance, mNeedAmount and virIsEnough, then builds the views once from
 * those values. changeCurrency repeats that lookup and refreshes the same views, so it needs the
 * views to exist already. The pay button turns the current fields into a PayOrder and sends it
 * through PurchaseRequest.initialPayOrder. On the reply it updates the labels and the shared cache
 * in PurchaseConstant.allVirBalance, then shows a result window.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.platform.android.newpay.horizontal.PayResultWindow;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the state of one panel. Amounts are kept as strings and parsed with Double.parseDouble
 * wherever arithmetic is needed, so a non-numeric amount or cached count throws
 * NumberFormatException from the constructor, changeCurrency or the balance update.
 */
public class MyCardModel {
    private Activity mActivity;
    private PayMethod mPayMethod;
    private String mCurrencyId;
    private String mCurrencyName;
    private String mPayAmount;
    private String mServerId;
    private String mGiftbagId;

    private EditText account;
    private EditText password;
    private View mView;
    private TextView needAmount;
    private TextView currency1;
    private TextView currency2;
    private TextView balance;
    /**
     * Balance shown in the balance label; it keeps its starting value "0" when no cached currency
     * matches the selected name.
     */
    private String mBalance = "0";
    /**
     * Amount still owed after the virtual balance. initData sets it to amount minus balance when a
     * currency matches, and updateUIAndVirAmount sets it to the same difference clamped at 0.
     */
    private double mNeedAmount = 0;
    /**
     * True when the cached balance covers the whole amount; it hides the card fields and lets the
     * click handler skip the card checks.
     */
    private boolean virIsEnough = false;
    private Dialog loadingDialog;

    public MyCardModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount, String serverId,
                       String giftbagId) {
        mActivity = activity;
        mPayMethod = payMethod;
        mCurrencyId = currencyId;
        mCurrencyName = currencyName;
        mPayAmount = payAmount;
        mServerId = serverId;
        mGiftbagId = giftbagId;
        // Starts as the full amount so that, if no cached balance matches, the whole amount is
        // owed; initData replaces it only when a cached currency matches.
        mNeedAmount = Double.parseDouble(payAmount);
        // initData must run before initView, because the labels and the field visibility are read
        // from the values it sets.
        this.initData(payMethod, currencyName, payAmount);
        this.initView();
    }

    /**
     * Looks up the cached balances by the method's payment unique id and takes the first currency
     * whose name equals the selected one. For example, amount 100 with balance 30 owes 70, and
     * with balance 120 owes 0. If the method has no cache entry, nothing here changes, virIsEnough
     * included. If no currency matches, mNeedAmount keeps the value the caller set.
     */
    private void initData(PayMethod payMethod, String selectedCurrencyName, String payAmount) {
        String paymentUniqueId = payMethod.getPaymentUniqueId();
        VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
        if (vb != null) {
            ArrayList<Currency> currencyList = vb.getCurrencyList();
            for (int i = 0; i < currencyList.size(); i++) {
                Currency currency = currencyList.get(i);
                // equals is called on the selected name, so a null selected name throws
                // NullPointerException, while a null name in the list just fails to match.
                if (selectedCurrencyName.equals(currency.getCurrencyName())) {
                    mBalance = currency.getCurrencyCount();
                    if (Double.parseDouble(mBalance) >= Double.parseDouble(payAmount)) {
                        mNeedAmount = 0;
                    } else {
                        mNeedAmount = Double.parseDouble(payAmount) - Double.parseDouble(mBalance);
                    }
                    // Stops at the first match, so a later currency with the same name is ignored.
                    break;
                }

            }
            // This is an exact comparison. It only holds after the covered branch above, or when
            // payAmount itself parses to 0.
            virIsEnough = mNeedAmount == 0;
        }
    }

    /**
     * Builds the view tree once, guarded by mView being null. The tree is a white vertical root
     * holding a fixed-size scroll area (balance row, card fields, tips) above the pay button.
     * Sizes pass through PurchaseUtils.getPXWidth and getPXHeight from design values such as 1080
     * wide.
     */
    private void initView() {
        if (mView == null) {
            // One loading dialog is created here and reused for every request; the click handler
            // shows it only when it is not already showing.
            loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
            LinearLayout mainLL = new LinearLayout(mActivity);
            mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            mainLL.setBackgroundColor(Color.WHITE);
            mainLL.setOrientation(LinearLayout.VERTICAL);

            ScrollView payMethodSV = new ScrollView(mActivity);
            LayoutParams payMethodSVLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080),
                    PurchaseUtils.getPXHeight(mActivity, 470));
            payMethodSV.setLayoutParams(payMethodSVLp);
            payMethodSV.setHorizontalScrollBarEnabled(false);
            //main
            LinearLayout main = new LinearLayout(mActivity);
            main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            main.setBackgroundColor(Color.WHITE);
            main.setOrientation(LinearLayout.VERTICAL);

            //current balance
            LinearLayout balanceLL = new LinearLayout(mActivity);
            balanceLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            balanceLL.setOrientation(LinearLayout.HORIZONTAL);
            TextView text1 = new TextView(mActivity);
            text1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            text1.setTextColor(Color.rgb(49, 49, 49));
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            text1.setText(PurchaseUtils.getWords("current_balance"));

            // balance, needAmount and both currency labels are kept as fields because
            // changeCurrency and updateUIAndVirAmount rewrite their text later.
            balance = new TextView(mActivity);
            balance.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            balance.setTextColor(Color.rgb(49, 49, 49));
            balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            balance.setText(mBalance);
            balance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            currency1 = new TextView(mActivity);
            LayoutParams currency1Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            currency1Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
            currency1.setLayoutParams(currency1Lp);
            currency1.setTextColor(Color.rgb(49, 49, 49));
            currency1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            currency1.setText(mCurrencyName);

            TextView text2 = new TextView(mActivity);
            LayoutParams text2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            text2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), 0, 0, 0);
            text2.setLayoutParams(text2Lp);
            text2.setTextColor(Color.rgb(49, 49, 49));
            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            text2.setText(PurchaseUtils.getWords("still_need_pay"));

            needAmount = new TextView(mActivity);
            needAmount.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            needAmount.setTextColor(Color.RED);
            needAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            // String.valueOf on a double prints a decimal form, so an owed amount of 70 shows as
            // 70.0.
            needAmount.setText(String.valueOf(mNeedAmount));
            needAmount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            currency2 = new TextView(mActivity);
            LayoutParams currency2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            currency2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 10), 0, 0, 0);
            currency2.setLayoutParams(currency2Lp);
            currency2.setTextColor(Color.rgb(49, 49, 49));
            currency2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            currency2.setText(mCurrencyName);

            balanceLL.addView(text1);
            balanceLL.addView(balance);
            balanceLL.addView(currency1);
            balanceLL.addView(text2);
            balanceLL.addView(needAmount);
            balanceLL.addView(currency2);

            //edit text
            account = new EditText(mActivity);
            // accountLp is shared with the password field below, so both fields get the same size
            // and top margin.
            LayoutParams accountLp = new LayoutParams(
                    PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 120));
            accountLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            account.setLayoutParams(accountLp);
            account.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
            account.setHint(PurchaseUtils.getWords("enter_mycard_number"));
            account.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            account.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            account.setSingleLine(true);

            //password
            password = new EditText(mActivity);
            password.setLayoutParams(accountLp);
            password.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
            password.setHint(PurchaseUtils.getWords("enter_mycard_password"));
            password.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            password.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            password.setSingleLine(true);

            //tip
            TextView textTip = new TextView(mActivity);
            LayoutParams textTipLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            textTipLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            textTip.setLayoutParams(textTipLp);
            textTip.setTextColor(Color.rgb(240, 167, 9));
            textTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
            // The icon is given explicit bounds because setCompoundDrawables draws a drawable with
            // the bounds it already has.
            Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
            tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 40),
                    PurchaseUtils.getPXHeight(mActivity, 40));
            textTip.setCompoundDrawables(tip, null, null, null);
            textTip.setText(PurchaseUtils.getWords("common_text2"));
            textTip.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));

            TextView tipContent = new TextView(mActivity);
            // Reuses textTipLp, giving the tip text the same top margin as the tip title.
            tipContent.setLayoutParams(textTipLp);
            tipContent.setTextColor(Color.rgb(150,150,150));
            tipContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 36));
            tipContent.setText(PurchaseUtils.getWords("one_card_tip"));

            main.addView(balanceLL);
            // The card fields show only while the balance falls short; changeCurrency shows or
            // hides them again, and the click handler checks virIsEnough on each click.
            main.addView(account);
            main.addView(password);
            account.setVisibility(virIsEnough ? View.GONE : View.VISIBLE);
            password.setVisibility(virIsEnough ? View.GONE : View.VISIBLE);
            main.addView(textTip);
            main.addView(tipContent);

            payMethodSV.addView(main);

            Button pay = new Button(mActivity);
            LayoutParams payLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080),
                    PurchaseUtils.getPXHeight(mActivity, 150));
            payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            pay.setLayoutParams(payLp);
            pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
            pay.setText(PurchaseUtils.getWords("recharge"));
            pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
            pay.setTextColor(Color.WHITE);
            pay.setPadding(0, 0, 0, 0);
            // Reads the fields at click time, so the order reflects any currency change or balance
            // update made since construction.
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final PayOrder payOrder = new PayOrder();
                        payOrder.setPayMethod(mPayMethod);
                        payOrder.setServerId(mServerId);
                        payOrder.setGiftbagId(mGiftbagId);
                        // useVirtual is "1" only when nothing is owed: balance 120 against amount
                        // 100 gives mNeedAmount 0 and "1", while balance 30 gives 70 and "0".
                        payOrder.setUseVirtual(mNeedAmount == 0 ? "1" : "0");
                        payOrder.setPayAmount(mPayAmount);
                        payOrder.setCurrencyId(mCurrencyId);
                        payOrder.setCurrencyName(mCurrencyName);
                        // Card details are required only when the balance falls short. An empty
                        // number or password shows a toast and returns before the dialog is shown
                        // or any request is sent.
                        if (!virIsEnough) {
                            String cardNum = account.getText().toString();
                            String pwContent = password.getText().toString();
                            if (TextUtils.isEmpty(cardNum)) {
                                XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("my_card_number_not_empty"));
                                return;
                            }
                            if (TextUtils.isEmpty(pwContent)) {
                                XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("my_card_password_not_empty"));
                                return;
                            }
                            // The card number and password travel as a JSON string in the order's
                            // pay method data, under cardId and cardPwd.
                            JSONObject json = new JSONObject();
                            json.put("cardId", cardNum);
                            json.put("cardPwd", pwContent);
                            payOrder.setPayMethodData(json.toString());
                        }
                        if(loadingDialog != null && !loadingDialog.isShowing()){
                            loadingDialog.show();
                        }
                        // The reply arrives through this listener. Each result window below is
                        // posted to the main thread with mView.post or runOnUiThread.
                        PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
                            @Override
                            public void onComplete(String res) {
                                try {
                                    JSONObject json = new JSONObject(res);
                                    // A missing error_code reads as -1 and so counts as failure; a
                                    // missing error_msg gives an empty message.
                                    int errorCode = json.optInt("error_code", -1);
                                    final String errorMsg = json.optString("error_msg", "");
                                    JSONObject data = json.optJSONObject("data");
                                    // A reply without a data object is treated as failure and
                                    // shows error_msg. The dialog is dismissed here because the
                                    // return skips the dismissal at the end.
                                    if (data == null) {
                                        mView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                new PayResultWindow(mActivity, errorMsg, false, null).showWindow();
                                            }
                                        });
                                        if(loadingDialog != null && loadingDialog.isShowing()){
                                            loadingDialog.dismiss();
                                        }
                                        return;
                                    }
                                    // A missing virtual_amount reads as "0", which
                                    // updateUIAndVirAmount then applies as the new balance.
                                    final String virtualAmount = data.optString("virtual_amount","0");
                                    final String orderSn = data.optString("order_sn","");
                                    if (errorCode == 0) {
                                        //充值成功
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The order number is set on the order and recorded
                                                // with ExtraOrderDBManager only when the reply
                                                // carries one.
                                                if (!TextUtils.isEmpty(orderSn)) {
                                                    payOrder.setOrderSn(orderSn);
                                                    ExtraOrderDBManager.insertExtraOrder(orderSn);
                                                }
                                                //更新余额
                                                updateUIAndVirAmount(payOrder, virtualAmount);
                                                // Closes the payment window by removing the root of
                                                // mView's hierarchy from the activity's window
                                                // manager before the success window opens.
                                                mActivity.getWindowManager().removeView(mView.getRootView());
                                                //充值成功弹窗
                                                new PayResultWindow(mActivity, "", true, null).showWindow();
                                            }
                                        });
                                    } else {
                                        //充值失败
                                        mView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //更新余额
                                                updateUIAndVirAmount(payOrder, virtualAmount);
                                                // On failure the panel stays open with the refreshed
                                                // balance, and the window shows error_msg.
                                                new PayResultWindow(mActivity, errorMsg, false, null).showWindow();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    XinydToastUtil.showMessage(mActivity, e.getMessage(), Toast.LENGTH_LONG);
                                }
                                // Runs after either branch has posted its runnable, so the dialog
                                // can be dismissed before the result window appears.
                                if(loadingDialog != null && loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // The button is added after the scroll area, outside it, so it stays in view whatever
            // the scroll position.
            mainLL.addView(payMethodSV);
            mainLL.addView(pay);
            // Setting mView last marks the panel as built, so any later call to initView builds
            // nothing.
            mView = mainLL;
        }
    }

    /**
     * Returns the root layout built in the constructor, the same view whose root the success path
     * removes from the window manager.
     */
    public View getView() {
        return mView;
    }

    /**
     * Call this only after the constructor has run, because the balance and currency views must
     * exist. The balance and the amount owed are reset first, so a currency with no cached entry
     * shows no balance and the whole amount as owed.
     */
    public void changeCurrency(PayMethod payMethod, String currencyId, String selectedCurrencyName, String payAmount) {
        mCurrencyId = currencyId;
        mCurrencyName = selectedCurrencyName;
        mPayAmount = payAmount;
        // For example, switching to a currency with no cached count and amount 50 shows balance 0
        // and owes 50.0.
        mBalance = "0";
        mNeedAmount = Double.parseDouble(payAmount);
        this.initData(payMethod, selectedCurrencyName, payAmount);
        // Visibility follows virIsEnough as initData left it. When the method has no cache entry,
        // initData does not touch it, so the previous value stays.
        account.setVisibility(virIsEnough ? View.GONE : View.VISIBLE);
        password.setVisibility(virIsEnough ? View.GONE : View.VISIBLE);
        balance.setText(mBalance);
        currency1.setText(mCurrencyName);
        needAmount.setText(String.valueOf(mNeedAmount));
        currency2.setText(mCurrencyName);
    }

    /**
     * Applies the balance returned by the server to the labels and to the shared cache. For
     * example, an amount of 100 with virtual_amount 30 leaves 70 owed, and with 120 leaves 0.
     */
    private void updateUIAndVirAmount(PayOrder payOrder, String virtualAmount) {
        mBalance = virtualAmount;
        // The amount comes from payOrder, the order that was sent, rather than from mPayAmount.
        mNeedAmount = Math.max(0, Double.parseDouble(payOrder.getPayAmount()) - Double.parseDouble(mBalance));
        balance.setText(mBalance);
        needAmount.setText(String.valueOf(mNeedAmount));
        //更新虚拟货币余额
        PayMethod payMethod = payOrder.getPayMethod();
        String paymentUniqueId = payMethod.getPaymentUniqueId();
        VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
        if (vb != null) {
            ArrayList<Currency> currencyList = vb.getCurrencyList();
            for (int i = 0; i < currencyList.size(); i++) {
                Currency currency = currencyList.get(i);
                // Matches on the current mCurrencyName rather than the order's currency name, and
                // does not stop at the first match, so every cached currency with that name gets
                // the new count.
                if (mCurrencyName.equals(currency.getCurrencyName())) {
                    currency.setCurrencyCount(mBalance);
                }
            }
        }
    }
}
