/*
 * Builds a bank-transfer payment screen entirely in code and hands its root out through getView.
 * The screen has a fixed-height scrolling panel above a pay button. The panel holds the account
 * field, fixed bank details, a static two-column table, and a pair of choices: donation, or a
 * request for an invoice. Pressing the pay button builds a PayOrder from the constructor values
 * and sends it with PurchaseRequest.initialPayOrder. A successful reply stores the order number in
 * mOrderSn, records it with ExtraOrderDBManager, and fills the account field with the digits of
 * the reply text. The invoice form's confirm button refuses to submit until that order number
 * exists. After a successful invoice submission it removes the whole window holding this view.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravalio.platform.android.newpay.horizontal.adapter.VirBankKeyAdapter;
import com.bravalio.platform.android.newpay.horizontal.adapter.VirBankValueAdapter;
import com.bravalio.platform.android.newpay.model.Invoice;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class VirtualBankModel {
    /**
     * Used as the context for every view, to post callbacks onto the UI thread, and to reach the
     * WindowManager when the screen closes itself after an invoice is saved.
     */
    private Activity mActivity;
    /**
     * Shared by the order request and the invoice request. Each caller shows it only when it is
     * not already showing and dismisses it only when it is showing, so overlapping calls never
     * double-show or double-dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * Stays null until initView finishes. It is both the guard that makes the build run once and
     * the value that getView returns.
     */
    private View mView;
    /**
     * Empty until an order succeeds; it is then set to the digits extracted from the server's
     * initial_res text.
     */
    private TextView accountContent;//虚拟账号
    private CheckBox charitable;
    private CheckBox invoice;
    /**
     * Donation note. It starts visible and is shown or hidden opposite to invoiceLL by the two
     * checkbox handlers.
     */
    private TextView text5;
    /**
     * Invoice form. It starts hidden (set just before the panel is assembled) and is only revealed
     * by the invoice checkbox.
     */
    private LinearLayout invoiceLL;
    private EditText realNameEdit;
    private EditText addressEdit;
    private EditText zipCodeEdit;

    /**
     * These constructor values are copied unchanged into a fresh PayOrder on every press of the
     * pay button.
     */
    private PayMethod mPayMethod;
    private String mPayAmount;
    private String mCurrencyId;
    private String mCurrencyName;
    private String mGiftbagId;
    private String mServerId;
    /**
     * Null until an order reply carries a non-empty order_sn. The invoice confirm button checks it
     * first, so an order must be created before an invoice can be sent. A later successful order
     * overwrites it.
     */
    private String mOrderSn;

    /**
     * Stores the payment parameters and then builds the whole view immediately, so getView returns
     * a non-null view as soon as construction returns.
     */
    public VirtualBankModel(Activity activity, PayMethod payMethod, String currencyId,String currencyName, String payAmount, String serverId, String giftbagId) {
        mActivity = activity;
        mPayMethod = payMethod;
        mCurrencyId = currencyId;
        mCurrencyName = currencyName;
        mPayAmount = payAmount;
        mServerId = serverId;
        mGiftbagId = giftbagId;

        initView();
    }

    /**
     * Builds the hierarchy: mainLL stacks a fixed-size ScrollView, whose single child main holds
     * all the content, above the pay button. Every size and text size is a design value passed
     * through PurchaseUtils.getPXWidth or getPXHeight.
     */
    private void initView() {
        if (mView == null) {
            // Created before any listener is attached, so every click handler below finds the same
            // dialog instance.
            loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");

            LinearLayout mainLL = new LinearLayout(mActivity);
            mainLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mainLL.setBackgroundColor(Color.WHITE);
            mainLL.setOrientation(LinearLayout.VERTICAL);

            ScrollView payMethodSV = new ScrollView(mActivity);
            // The scroll area has a fixed height, which leaves room below it for the pay button
            // that mainLL adds afterwards; the content scrolls inside that height.
            LinearLayout.LayoutParams payMethodSVLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 470));
            payMethodSV.setLayoutParams(payMethodSVLp);
            payMethodSV.setHorizontalScrollBarEnabled(false);

            LinearLayout main = new LinearLayout(mActivity);
            main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            main.setBackgroundColor(Color.WHITE);
            main.setOrientation(LinearLayout.VERTICAL);

            TextView text1 = new TextView(mActivity);
            LinearLayout.LayoutParams text1Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text1.setLayoutParams(text1Lp);
            text1.setTextColor(Color.rgb(49, 49, 49));
            // COMPLEX_UNIT_PX makes the size raw pixels, so text follows the same getPXHeight
            // conversion as the layout heights.
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));

            Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "tip_one");
            // setCompoundDrawables draws nothing unless the drawable has bounds. This sets a
            // square icon the same height as the 42-unit text.
            tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 42), PurchaseUtils.getPXHeight(mActivity, 42));
            text1.setCompoundDrawables(tip, null, null, null);
            text1.setText(PurchaseUtils.getWords("bank_text1"));
            text1.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
            text1.setGravity(Gravity.CENTER_VERTICAL);

            // Each detail row pairs a label fixed at 300 units wide with a value, so the values in
            // the rows below start in one column.
            LinearLayout ll1 = new LinearLayout(mActivity);
            LinearLayout.LayoutParams ll1Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll1Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            ll1.setLayoutParams(ll1Lp);
            ll1.setOrientation(LinearLayout.HORIZONTAL);

            TextView account = new TextView(mActivity);
            account.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
            account.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            account.setTextColor(Color.rgb(150, 150, 150));
            account.setText("付款虛擬帳號");

            accountContent = new TextView(mActivity);
            // Fixed-size box with its own background and centered text; it stays blank until
            // getVirtualAccount fills it after an order.
            accountContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 580), PurchaseUtils.getPXHeight(mActivity, 80)));
            accountContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            accountContent.setTextColor(Color.rgb(49, 49, 49));
            accountContent.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "virtual_pay_account"));
            accountContent.setGravity(Gravity.CENTER);

            ll1.addView(account);
            ll1.addView(accountContent);

            LinearLayout ll2 = new LinearLayout(mActivity);
            LinearLayout.LayoutParams ll2Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), 0, 0, 0);
            ll2.setLayoutParams(ll2Lp);
            ll2.setOrientation(LinearLayout.HORIZONTAL);

            TextView bank = new TextView(mActivity);
            bank.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
            bank.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            bank.setTextColor(Color.rgb(150, 150, 150));
            // Bank name, bank code and service hours are hard-coded strings here, not values from
            // the server, so changing them means editing this code.
            bank.setText("銀行名稱");

            TextView bankContent = new TextView(mActivity);
            bankContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bankContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            // The value texts use this opaque ARGB color, while the labels use grey (150,150,150).
            bankContent.setTextColor(0xfff77b39);
            bankContent.setText("玉山銀行-民權分行");

            ll2.addView(bank);
            ll2.addView(bankContent);

            LinearLayout ll3 = new LinearLayout(mActivity);
            LinearLayout.LayoutParams ll3Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll3Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), 0, 0, 0);
            ll3.setLayoutParams(ll3Lp);
            ll3.setOrientation(LinearLayout.HORIZONTAL);

            TextView bankCode = new TextView(mActivity);
            bankCode.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
            bankCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            bankCode.setTextColor(Color.rgb(150, 150, 150));
            bankCode.setText("銀行代碼");

            TextView bankCodeContent = new TextView(mActivity);
            bankCodeContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bankCodeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            bankCodeContent.setTextColor(0xfff77b39);
            bankCodeContent.setText("808");

            ll3.addView(bankCode);
            ll3.addView(bankCodeContent);

            LinearLayout ll4 = new LinearLayout(mActivity);
            LinearLayout.LayoutParams ll4Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll4Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), 0, 0, 0);
            ll4.setLayoutParams(ll4Lp);
            ll4.setOrientation(LinearLayout.HORIZONTAL);

            TextView time = new TextView(mActivity);
            time.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            time.setTextColor(Color.rgb(150, 150, 150));
            time.setText("服務時間");

            TextView timeContent = new TextView(mActivity);
            timeContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            timeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            timeContent.setTextColor(0xfff77b39);
            timeContent.setText("9:00-24:00");

            ll4.addView(time);
            ll4.addView(timeContent);


            // Spans the full row with the same left margin as the detail rows, so the note lines
            // up with their labels.
            TextView account4 = new TextView(mActivity);
            LinearLayout.LayoutParams account4Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            account4Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), 0, 0, 0);
            account4.setLayoutParams(account4Lp);
            account4.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            account4.setTextColor(Color.rgb(150, 150, 150));
            account4.setText("轉帳成功後約10-30分鐘內自動獲得儲值虛擬幣（超快捷）: 一個字就是【快】。");

            // Second section heading; it uses the same icon setup as text1, with its own bounds so
            // the drawable is drawn.
            TextView text2 = new TextView(mActivity);
            LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text2Lp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            text2.setLayoutParams(text2Lp);
            text2.setTextColor(Color.rgb(49, 49, 49));
            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));

            Drawable tip2 = XinydPictureUtils.getDrawableFromResource(mActivity, "tip_two");
            tip2.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity, 42), PurchaseUtils.getPXHeight(mActivity, 42));
            text2.setCompoundDrawables(tip2, null, null, null);
            text2.setText("確認匯款信息");
            text2.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity, 10));
            text2.setGravity(Gravity.CENTER_VERTICAL);

            TextView text3 = new TextView(mActivity);
            LinearLayout.LayoutParams text3Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text3Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            text3.setLayoutParams(text3Lp);
            text3.setTextColor(Color.rgb(150, 150, 150));
            text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            text3.setText("操作說明\n1.儲值服務時間 :");

            // Two ListViews placed side by side act as a two-column table whose rows come from
            // VirBankKeyAdapter and VirBankValueAdapter.
            LinearLayout tableLL = new LinearLayout(mActivity);
            LinearLayout.LayoutParams tableLLLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tableLLLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            tableLL.setLayoutParams(tableLLLp);
            tableLL.setOrientation(LinearLayout.HORIZONTAL);


            ListView keyLV = new ListView(mActivity);
            keyLV.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 580), PurchaseUtils.getPXHeight(mActivity, 320)));
            keyLV.setDivider(null);
            keyLV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_table"));
            // Returning true consumes every touch event, so the list's own touch handling never
            // runs: it neither scrolls internally nor reacts to taps, and stays a static table.
            keyLV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            VirBankKeyAdapter vbkadapter = new VirBankKeyAdapter(mActivity);
            keyLV.setAdapter(vbkadapter);

            // The value column is narrower (448 units) but has the same 320-unit height and
            // background as the key column.
            ListView valueLV = new ListView(mActivity);
            valueLV.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 448), PurchaseUtils.getPXHeight(mActivity, 320)));
            valueLV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_table"));
            valueLV.setDivider(null);
            // Same touch-consuming listener as the key column, so both halves of the table stay
            // fixed.
            valueLV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            VirBankValueAdapter vbvAdapter = new VirBankValueAdapter(mActivity);
            valueLV.setAdapter(vbvAdapter);

            tableLL.addView(keyLV);
            tableLL.addView(valueLV);

            TextView text4 = new TextView(mActivity);
            LinearLayout.LayoutParams text4Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text4Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            text4.setLayoutParams(text4Lp);
            text4.setTextColor(Color.rgb(150, 150, 150));
            text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            // The newline splits this into two numbered notes; the second introduces the choice
            // made with the checkboxes below.
            text4.setText("2.每次交易由銀行系統自動生成一個新的儲值帳號。每個儲值帳號只能使用一次。\n3.發票處理方式 :");


            LinearLayout checkboxLL = new LinearLayout(mActivity);
            // This reuses the same LayoutParams object as text4. Changing text4Lp's margins
            // changes both views.
            checkboxLL.setLayoutParams(text4Lp);
            checkboxLL.setOrientation(LinearLayout.HORIZONTAL);

            charitable = new CheckBox(mActivity);
            charitable.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            charitable.setTextColor(Color.rgb(150, 150, 150));
            charitable.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            charitable.setText("慈善捐款");
            // Donation is the default choice, which matches the starting state: text5 visible and
            // invoiceLL gone.
            charitable.setChecked(true);

            // A CheckBox toggles itself before its click listener runs. Clicking an already
            // checked donation box first unchecks it, then this handler checks it again. That
            // makes the two boxes behave as a pair where exactly one stays checked.
            charitable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charitable.setChecked(true);
                    invoice.setChecked(false);

                    // Shows the donation note and hides the invoice form; the visibility checks
                    // make repeated clicks do nothing extra.
                    if (text5.getVisibility() == View.GONE) {
                        text5.setVisibility(View.VISIBLE);
                    }

                    if (invoiceLL.getVisibility() == View.VISIBLE) {
                        invoiceLL.setVisibility(View.GONE);
                    }
                }
            });

            invoice = new CheckBox(mActivity);
            LinearLayout.LayoutParams invoiceLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            invoiceLp.setMargins(PurchaseUtils.getPXWidth(mActivity, 50), 0, 0, 0);
            invoice.setLayoutParams(invoiceLp);
            invoice.setTextColor(Color.rgb(150, 150, 150));
            invoice.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            invoice.setText("索要發票");

            // Mirror of the donation handler: it checks the invoice box, clears the donation box,
            // hides text5 and shows the invoice form.
            invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charitable.setChecked(false);
                    invoice.setChecked(true);

                    if (text5.getVisibility() == View.VISIBLE) {
                        text5.setVisibility(View.GONE);
                    }

                    if (invoiceLL.getVisibility() == View.GONE) {
                        invoiceLL.setVisibility(View.VISIBLE);
                    }
                }
            });

            text5 = new TextView(mActivity);
            LinearLayout.LayoutParams text5Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text5Lp.setMargins(PurchaseUtils.getPXWidth(mActivity, 52), PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            text5.setLayoutParams(text5Lp);
            text5.setTextColor(Color.rgb(150, 150, 150));
            text5.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            // Donation note shown while the donation box is checked; its text is fixed in code.
            text5.setText("慈善捐助:我們會將您的愛心傳遞給財團法人喜憨兒社會福利基金會，謝謝您！\n網址:http://www.c-are-us.org.tw/");

            checkboxLL.addView(charitable);
            checkboxLL.addView(invoice);

            invoiceLL = new LinearLayout(mActivity);
            // Shares text5Lp with text5. Only one of the two is visible at a time, so they never
            // sit on screen together with the same margins.
            invoiceLL.setLayoutParams(text5Lp);
            invoiceLL.setOrientation(LinearLayout.VERTICAL);

            // The three invoice inputs are full width (1080 units), single line, and left-padded
            // by 25 units; their hints come from PurchaseUtils.getWords.
            realNameEdit = new EditText(mActivity);
            LinearLayout.LayoutParams realNameEditLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 120));
            realNameEditLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            realNameEdit.setLayoutParams(realNameEditLp);
            realNameEdit.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
            realNameEdit.setHint(PurchaseUtils.getWords("enter_real_name"));
            realNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            realNameEdit.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            realNameEdit.setSingleLine(true);

            addressEdit = new EditText(mActivity);
            LinearLayout.LayoutParams addressEditLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 120));
            addressEditLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            addressEdit.setLayoutParams(addressEditLp);
            addressEdit.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
            addressEdit.setHint(PurchaseUtils.getWords("enter_mail_address"));
            addressEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            addressEdit.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            addressEdit.setSingleLine(true);

            zipCodeEdit = new EditText(mActivity);
            LinearLayout.LayoutParams zipCodeEditLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 120));
            zipCodeEditLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            zipCodeEdit.setLayoutParams(zipCodeEditLp);
            zipCodeEdit.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
            zipCodeEdit.setHint(PurchaseUtils.getWords("enter_zip_code"));
            zipCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 42));
            zipCodeEdit.setPadding(PurchaseUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            zipCodeEdit.setSingleLine(true);

            Button confirm = new Button(mActivity);
            LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 520), PurchaseUtils.getPXHeight(mActivity, 140));
            confirmLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            confirm.setLayoutParams(confirmLp);
            confirm.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "invoice_button_bg"));
            confirm.setText("確認");
            confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
            confirm.setTextColor(0xffff4400);
            confirm.setPadding(0, 0, 0, 0);

            // Submits the invoice only after an order exists. The three fields are then checked in
            // order (name, address, postal code). The first empty one shows its own toast and
            // stops. For example, a filled name with an empty address shows only the address
            // message and sends nothing.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(mOrderSn)) {
                        XinydToastUtil.showMessage(mActivity, "請先創建訂單");
                    } else {
                        String realName = realNameEdit.getText().toString();
                        String address = addressEdit.getText().toString();
                        String areaCode = zipCodeEdit.getText().toString();

                        if (TextUtils.isEmpty(realName)) {
                            XinydToastUtil.showMessage(mActivity, "真實姓名不可為空");
                        } else if (TextUtils.isEmpty(address)) {
                            XinydToastUtil.showMessage(mActivity, "郵寄地址不可為空");
                        } else if (TextUtils.isEmpty(areaCode)) {
                            XinydToastUtil.showMessage(mActivity, "郵編不可為空");
                        } else {
                            // Built fresh on each valid press with the fixed type "2" and the
                            // three entered strings, exactly as typed.
                            Invoice invoice = new Invoice();
                            invoice.setInvoiceType("2");
                            invoice.setRealName(realName);
                            invoice.setAddress(address);
                            invoice.setAreaCode(areaCode);

                            // Shown before the request and dismissed in whichever callback
                            // answers.
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }

                            // Both callbacks post their work through runOnUiThread, so the dialog,
                            // toast and window changes run on the UI thread whichever thread the
                            // listener is called on.
                            PurchaseRequest.recordInvoiceInfo(invoice, new PurchaseRequest.OnRecordInvoiceInfoListener() {
                                @Override
                                public void onSuccess() {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            // Removes the whole window holding this view by
                                            // removing its root view. WindowManager.removeView
                                            // throws if that root was not added through this
                                            // activity's WindowManager.
                                            mActivity.getWindowManager().removeView(mView.getRootView());
                                        }
                                    });

                                }

                                @Override
                                public void onFailed(int errorCode, String errorMsg) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            // On failure the form keeps its entries, so the user
                                            // can correct them and press confirm again.
                                            XinydToastUtil.showMessage(mActivity, errorMsg);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });

            invoiceLL.addView(realNameEdit);
            invoiceLL.addView(addressEdit);
            invoiceLL.addView(zipCodeEdit);
            invoiceLL.addView(confirm);
            // Hidden until the invoice checkbox is clicked, matching the default donation choice.
            invoiceLL.setVisibility(View.GONE);

            // The order of these addView calls is the top-to-bottom order on screen.
            main.addView(text1);
            main.addView(ll1);
            main.addView(ll2);
            main.addView(ll3);
            main.addView(ll4);
            main.addView(account4);
            main.addView(text2);
            main.addView(text3);
            main.addView(tableLL);
            main.addView(text4);
            main.addView(checkboxLL);
            main.addView(text5);
            main.addView(invoiceLL);

            // A ScrollView accepts only one direct child, which is why all the content sits inside
            // main.
            payMethodSV.addView(main);

            Button pay = new Button(mActivity);
            LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXWidth(mActivity, 1080), PurchaseUtils.getPXHeight(mActivity, 150));
            payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity, 25), 0, 0);
            pay.setLayoutParams(payLp);
            pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
            pay.setText("獲取虛擬帳號");
            pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity, 50));
            pay.setTextColor(Color.WHITE);
            pay.setPadding(0, 0, 0, 0);

            // Each press sends a new order request built from the constructor values. It shows the
            // loading dialog first; the request callback dismisses it.
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }

                        PayOrder payOrder = new PayOrder();
                        payOrder.setPayMethod(mPayMethod);
                        payOrder.setServerId(mServerId);
                        payOrder.setGiftbagId(mGiftbagId);
                        payOrder.setPayAmount(mPayAmount);
                        payOrder.setCurrencyId(mCurrencyId);
                        payOrder.setCurrencyName(mCurrencyName);

                        PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
                            @Override
                            public void onComplete(String res) {
                                try {
                                    JSONObject json = new JSONObject(res);
                                    int errorCode = json.optInt("error_code", -1);
                                    String errorMsg = json.optString("error_msg", "");

                                    if (errorCode == 0) {
                                        // getJSONObject throws when data is missing or is not an
                                        // object. The catch below then toasts the exception
                                        // message instead of updating the screen.
                                        JSONObject data = json.getJSONObject("data");

                                        // optString falls back to "", so a reply without
                                        // initial_res leaves the account field empty after
                                        // extraction.
                                        final String initialRes = data.optString("initial_res", "");
                                        final String orderSn = data.optString("order_sn", "");

                                        // Field and view updates are posted to the UI thread
                                        // because this callback touches mOrderSn and
                                        // accountContent.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only a non-empty order number is stored and
                                                // recorded. Otherwise mOrderSn keeps its previous
                                                // value, which is still null on a first order, so
                                                // the invoice confirm stays blocked.
                                                if (!TextUtils.isEmpty(orderSn)) {
                                                    mOrderSn = orderSn;
                                                    ExtraOrderDBManager.insertExtraOrder(orderSn);
                                                }

                                                // Shows the server's initial_res text as-is; the
                                                // account field below shows only its digits.
                                                XinydToastUtil.showMessage(mActivity, initialRes);

                                                accountContent.setText(getVirtualAccount(initialRes));
                                            }
                                        });
                                    } else {
                                        XinydToastUtil.showMessage(mActivity, errorMsg, Toast.LENGTH_LONG);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    XinydToastUtil.showMessage(mActivity, e.getMessage(), Toast.LENGTH_LONG);
                                }

                                // Runs after the success branch, the error branch and the catch
                                // alike, so the dialog is dismissed whatever the reply was.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The scroll area comes first and the pay button second, so the button stays below the
            // fixed-height scroll area instead of scrolling with the content.
            mainLL.addView(payMethodSV);
            mainLL.addView(pay);

            // Assigned last, so mView is non-null only once the whole hierarchy and all its
            // listeners are in place.
            mView = mainLL;
        }
    }

    /**
     * Returns the same root on every call. The caller attaches it to a window, and the invoice
     * success path later removes that window.
     */
    public View getView() {
        return mView;
    }

    /**
     * Strips every character that is not an ASCII digit and returns the rest joined together. For
     * example, "Account: 1234-5678" gives "12345678", and text without digits gives "".
     */
    private String getVirtualAccount(String initial_res) {
        // The pattern is compiled again on every call; it matches one non-digit character at a
        // time, and replaceAll removes each one.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(initial_res).replaceAll("").trim();
    }
}
