/*
 * Builds the bank transfer payment panel once, in the constructor, and hands it out through
 * getView. A fixed-height scroll area holds the payee's bank and account name, three inputs and a
 * tappable pay date, and the pay button sits below it, outside the scroll. The date picker only
 * writes mPayTime. The pay button reads the three inputs and mPayTime, checks them, and passes
 * them as JSON to PurchaseUtils.pay along with the amount, currency and ids given to the
 * constructor.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The bank transfer panel: the account to transfer to, then the payer's account (last five
 * digits), name, bank and pay date. The pay button sends the transfer's details as the order's
 * pay method data through PurchaseUtils.pay, which keeps the order number.
 */
public class BankModel {
    /**
     * The order's payment context; it is fixed at construction and passed unchanged to
     * PurchaseUtils.pay.
     */
    private Activity mActivity;
    private PayMethod mPayMethod;
    private String mCurrencyId;
    private String mCurrencyName;
    private String mPayAmount;
    private String mServerId;
    private String mGiftbagId;

    private View mView;
    private EditText accountInput;
    private EditText nameInput;
    private EditText bankInput;
    /**
     * The picked pay date in whole seconds, as a string; null until the date picker sets it.
     */
    private String mPayTime;

    public BankModel(Activity activity, PayMethod payMethod, String currencyId, String currencyName, String payAmount, String serverId,
                     String giftbagId) {
        mActivity = activity;
        mPayMethod = payMethod;
        mCurrencyId = currencyId;
        mCurrencyName = currencyName;
        mPayAmount = payAmount;
        mServerId = serverId;
        mGiftbagId = giftbagId;
        initView();
    }

    private TextView text(String content) {
        TextView text = new TextView(mActivity);
        text.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text.setTextColor(Color.rgb(49, 49, 49));
        // Every size goes through PurchaseUtils.getPXWidth or getPXHeight, which take values in
        // the panel's design units.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 38));
        text.setText(content);
        return text;
    }

    private EditText input(String hint) {
        EditText input = new EditText(mActivity);
        // 1080 by 110 design units; the scroll area and the pay button are 1080 wide too, so the
        // fields line up with them.
        LayoutParams inputLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 110));
        inputLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 15), 0, 0);
        input.setLayoutParams(inputLp);
        input.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
        input.setHint(hint);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 38));
        input.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
        input.setSingleLine(true);
        return input;
    }

    private void initView() {
        // Guards against a second build; the constructor is the only caller.
        if (mView == null) {
            LinearLayout mainLL = new LinearLayout(mActivity);
            mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mainLL.setBackgroundColor(Color.WHITE);
            mainLL.setOrientation(LinearLayout.VERTICAL);

            // The fields scroll inside an area 470 units high, so the pay button below stays in
            // view however much text there is.
            ScrollView payMethodSV = new ScrollView(mActivity);
            payMethodSV.setLayoutParams(new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080),
                    PurchaseUtils.getPXHeight(mActivity, 470)));
            LinearLayout main = new LinearLayout(mActivity);
            main.setOrientation(LinearLayout.VERTICAL);
            main.addView(text(PurchaseUtils.getWords("bank_text1")));
            main.addView(text(PurchaseUtils.getWords("bank_name") + PurchaseUtils.getWords("bank_name_content")));
            main.addView(text(PurchaseUtils.getWords("account_name") + PurchaseUtils.getWords("account_name_content")));
            main.addView(text(PurchaseUtils.getWords("pay_bank_info")));
            // The hint asks for the last five digits of the payer's account; this text is also
            // passed as the last argument to PurchaseUtils.pay.
            accountInput = input(PurchaseUtils.getWords("account_last_five_num"));
            nameInput = input(PurchaseUtils.getWords("enter_pay_name"));
            bankInput = input(PurchaseUtils.getWords("enter_pay_bank"));
            main.addView(accountInput);
            main.addView(nameInput);
            main.addView(bankInput);

            // The pay date shows today until one is picked; it is sent as seconds.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Shows today's date while mPayTime stays null, so an unchanged date is sent as the
            // moment the pay button is pressed.
            final TextView timeText = text(PurchaseUtils.getWords("pay_time") + "  " + format.format(Calendar.getInstance().getTime()));
            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on today's date each time, not on the date picked before.
                    Calendar now = Calendar.getInstance();
                    new DatePickerDialog(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            // DatePicker months are zero-based like Calendar's, so they pass
                            // straight through. Hour, minute and second keep the current values,
                            // so the time sent is the picked day at the current clock time.
                            calendar.set(year, month, dayOfMonth);
                            // Integer division cuts milliseconds to whole seconds, e.g. 123,456 ms
                            // gives "123".
                            mPayTime = String.valueOf(calendar.getTimeInMillis() / 1000);
                            timeText.setText(PurchaseUtils.getWords("pay_time") + "  " + format.format(calendar.getTime()));
                        }
                    }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
            main.addView(timeText);
            payMethodSV.addView(main);

            Button pay = new Button(mActivity);
            LayoutParams payLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
            payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            pay.setLayoutParams(payLp);
            pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
            pay.setText(PurchaseUtils.getWords("confirm_and_pay"));
            pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
            pay.setTextColor(Color.WHITE);
            // With the padding cleared, the 50-unit text fits inside the 150-unit button.
            pay.setPadding(0, 0, 0, 0);
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inputs are trimmed, so a field holding only spaces counts as empty.
                    String account = accountInput.getText().toString().trim();
                    String name = nameInput.getText().toString().trim();
                    String bankName = bankInput.getText().toString().trim();
                    // Checked in the order account, name, bank; only the first empty field gets a
                    // toast, and nothing is sent.
                    if (TextUtils.isEmpty(account)) {
                        XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("bank_account_not_empty"));
                    } else if (TextUtils.isEmpty(name)) {
                        XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("name_not_empty"));
                    } else if (TextUtils.isEmpty(bankName)) {
                        XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("bank_name_not_empty"));
                    } else {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("bank_account", account);
                            json.put("name", name);
                            json.put("bank_name", bankName);
                            // Falls back to the current time in seconds when no date was picked.
                            json.put("pay_time", TextUtils.isEmpty(mPayTime) ? String.valueOf(System.currentTimeMillis() / 1000) : mPayTime);
                            // MolPayModel sets the false flag when its balance covers the amount;
                            // a bank transfer never sets it. The JSON string goes as the pay
                            // method data, and the account digits as the last argument.
                            PurchaseUtils.pay(mPayMethod, mServerId, mGiftbagId, json.toString(), false, mPayAmount, mCurrencyId, mCurrencyName, account);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            mainLL.addView(payMethodSV);
            // The button is outside the ScrollView, so it stays fixed below the fields.
            mainLL.addView(pay);
            mView = mainLL;
        }
    }

    /**
     * Non-null after construction, because the constructor builds the view.
     */
    public View getView() {
        return mView;
    }
}
