/*
 * Builds a payment panel in code for a fixed-amount pay method: a balance line, a grid of amount
 * tiles three per row, tip text and a recharge button. The constructor finds the amounts listed
 * for the chosen currency id and the stored balance for the chosen currency name in the shared
 * PurchaseConstant.allVirBalance map. It then builds the view once, and getView returns it.
 * Tapping a tile moves the highlight and the selected amount, and the button sends that amount to
 * PurchaseUtils.pay. updateUIAndVirAmount later rewrites the balance on screen and in the shared
 * map, so it must run only after the view exists.
 */
package com.bravalio.platform.android.newpay.horizontal.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.FixedAmount;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class FixedAmountModel {
    /**
     * Kept as the string read from Currency; stays "0" when no currency with the selected name is
     * found.
     */
    private String mBalance = "0";
    /**
     * Amount still to pay; zero means the balance covers the price, which the pay button passes on
     * as a boolean.
     */
    private double mNeedAmount = 0;
    private ArrayList<FixedAmount> fixedAmountList = new ArrayList<FixedAmount>();
    private ArrayList<String> amountList = new ArrayList<String>();
    private Activity mActivity;
    private View mView;

    /**
     * Ceiling of tile count divided by three; stays 0 when no FixedAmount matches the currency id,
     * so no tiles are built.
     */
    private int rows = 0;//设置多少行
    /**
     * Amount string sent with the pay call; starts as the first listed amount, or null when no
     * currency matches.
     */
    private String mSelectedGear;
    /**
     * Tile currently highlighted, kept so selectedGear can reset its look.
     */
    private TextView selectedTV;
    private PayMethod mPayMethod;
    private TextView balance,needAmount,currency1,currency2;
    private String mServerId;
    private String mGiftbagId;
    private String mCurrencyName;
    private String mCurrencyId;


    /**
     * payAmount goes through Double.parseDouble, so a non-numeric value throws
     * NumberFormatException. The fields must be set before initData, which reads mCurrencyId and
     * fixedAmountList, and initView then draws the values that initData computed.
     */
    public FixedAmountModel(Activity activity,PayMethod payMethod,String selectedCurrencyId,String selectedCurrencyName,String payAmount,String serverId,String giftbagId){
        mActivity = activity;
        mPayMethod = payMethod;
        mServerId = serverId;
        mGiftbagId = giftbagId;
        mCurrencyName = selectedCurrencyName;//货币名称
        mCurrencyId = selectedCurrencyId;
        mNeedAmount = Double.parseDouble(payAmount);
        fixedAmountList = payMethod.getFixedAmountList();

        initData(payMethod,selectedCurrencyName,payAmount);
        initView();
    }

    /**
     * Takes the amounts of the first FixedAmount whose id equals mCurrencyId, then lowers
     * mNeedAmount by any stored balance. If that amount list is empty, get(0) throws
     * IndexOutOfBoundsException.
     */
    private void initData(PayMethod payMethod,String selectedCurrencyName,String payAmount){
        for(int i = 0;i<fixedAmountList.size();i++){
            FixedAmount fixedAmount = fixedAmountList.get(i);
            String currencyId = fixedAmount.getCurrencyId();
            if(currencyId.equals(mCurrencyId)){
                //如果相同就显示出来
                amountList = fixedAmount.getAmountList();
                mSelectedGear = amountList.get(0);//默认选中第一个
                int total = fixedAmount.getAmountList().size();
                // Example: 7 amounts gives 7/3 = 2 with remainder 1, so 3 rows; 6 amounts gives
                // exactly 2 rows.
                if(total%3==0){
                    rows = total/3;
                }else{
                    rows = total/3+1;
                }
                // Only the first matching currency id is used.
                break;
            }
        }

        //判断是否够支付
        String paymentUniqueId = payMethod.getPaymentUniqueId();
        // Balances are keyed by the method's unique id, while the currency inside is matched by
        // name, not by id.
        VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
        //虚拟币数量
        if(vb!=null){
            ArrayList<Currency> currencyList = vb.getCurrencyList();
            for(int i =0;i<currencyList.size();i++){
                Currency currency = currencyList.get(i);
                String currencyName = currency.getCurrencyName();
                if(selectedCurrencyName.equals(currencyName)){
                    mBalance = currency.getCurrencyCount();
                    //判断是否够支付
                    if(Double.parseDouble(mBalance)>=Double.parseDouble(payAmount)){
                        mNeedAmount = 0;
                    }else{
                        //还需支付的数量
                        mNeedAmount = Double.parseDouble(payAmount)-Double.parseDouble(mBalance);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The mView check makes the build run once. The button is added to mainLL beside the scroll
     * view, not inside it, so it stays visible while the tiles scroll.
     */
    private void initView(){
        if(mView==null){
            LinearLayout mainLL = new LinearLayout(mActivity);
            mainLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            mainLL.setBackgroundColor(Color.WHITE);
            mainLL.setOrientation(LinearLayout.VERTICAL);

            ScrollView payMethodSV = new ScrollView(mActivity);
            // Sizes are design units converted to pixels by PurchaseUtils, so the panel scales
            // with the screen.
            LayoutParams payMethodSVLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity,1080), PurchaseUtils.getPXHeight(mActivity,470));
            payMethodSV.setLayoutParams(payMethodSVLp);
            payMethodSV.setHorizontalScrollBarEnabled(false);

            LinearLayout main = new LinearLayout(mActivity);
            main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            main.setBackgroundColor(Color.WHITE);
            main.setOrientation(LinearLayout.VERTICAL);

            LinearLayout balanceLL = new LinearLayout(mActivity);
            balanceLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            balanceLL.setOrientation(LinearLayout.HORIZONTAL);

            TextView text1 = new TextView(mActivity);
            text1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            text1.setTextColor(Color.rgb(49, 49, 49));
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity,42));
            text1.setText(PurchaseUtils.getWords("current_balance"));

            balance = new TextView(mActivity);
            balance.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            balance.setTextColor(Color.rgb(49, 49, 49));
            balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity,42));
            balance.setText(mBalance);
            balance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            currency1 = new TextView(mActivity);
            LayoutParams currency1Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            currency1Lp.setMargins(PurchaseUtils.getPXWidth(mActivity,10), 0, 0, 0);
            currency1.setLayoutParams(currency1Lp);
            currency1.setTextColor(Color.rgb(49, 49, 49));
            currency1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity,42));
            currency1.setText(mCurrencyName);

            TextView text2 = new TextView(mActivity);
            LayoutParams text2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            text2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity,50), 0, 0, 0);
            text2.setLayoutParams(text2Lp);
            text2.setTextColor(Color.rgb(49, 49, 49));
            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXHeight(mActivity,42));
            text2.setText(PurchaseUtils.getWords("still_need_pay"));


            needAmount = new TextView(mActivity);
            needAmount.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            needAmount.setTextColor(Color.RED);
            needAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXHeight(mActivity,42));
            // String.valueOf of a double shows a decimal point, for example 70.0.
            needAmount.setText(String.valueOf(mNeedAmount));
            needAmount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            currency2 = new TextView(mActivity);
            LayoutParams currency2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            currency2Lp.setMargins(PurchaseUtils.getPXWidth(mActivity,10), 0, 0, 0);
            currency2.setLayoutParams(currency2Lp);
            currency2.setTextColor(Color.rgb(49, 49, 49));
            currency2.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXHeight(mActivity,42));
            currency2.setText(mCurrencyName);


            balanceLL.addView(text1);
            balanceLL.addView(balance);
            balanceLL.addView(currency1);
            balanceLL.addView(text2);
            balanceLL.addView(needAmount);
            balanceLL.addView(currency2);

            main.addView(balanceLL);

            for(int i=0;i<rows;i++){
                LinearLayout row = new LinearLayout(mActivity);
                LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                rowLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity,25), 0, 0);
                row.setLayoutParams(rowLp);
                row.setOrientation(LinearLayout.HORIZONTAL);

                // Starts at the first index of row i and stops after the row's third tile via the
                // break below. Example: row 1 covers j = 3, 4 and 5, and breaks when j + 1 is 6.
                for(int j = i*3;j<amountList.size();j++){
                    final TextView gearText = new TextView(mActivity);
                    LayoutParams gearTextLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity,300),PurchaseUtils.getPXHeight(mActivity,120));
                    // Only the first tile of each row has no left gap.
                    if(j%3!=0){
                        gearTextLp.setMargins(PurchaseUtils.getPXWidth(mActivity,60), 0, 0, 0);
                    }
                    gearText.setLayoutParams(gearTextLp);
                    // Tile 0 starts highlighted to match the default mSelectedGear, and selectedTV
                    // must point at it before any tap reaches selectedGear.
                    if(j==0){
                        gearText.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
                        selectedTV = gearText;
                        gearText.setTextColor(Color.rgb(51, 138, 236));
                    }else{
                        gearText.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
                        gearText.setTextColor(Color.rgb(150, 150, 150));
                    }
                    gearText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXHeight(mActivity,42));
                    gearText.setText(amountList.get(j)+" "+mCurrencyName);
                    gearText.setGravity(Gravity.CENTER);
                    // Each listener keeps its own tile and amount.
                    final String gear = amountList.get(j);
                    gearText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedGear(gearText,gear);
                        }
                    });
                    row.addView(gearText);
                    if(((j+1)%3)==0)break;
                }
                main.addView(row);
            }

            TextView textTip = new TextView(mActivity);
            LayoutParams textTipLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            textTipLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity,25), 0, 0);
            textTip.setLayoutParams(textTipLp);
            textTip.setTextColor(Color.rgb(240, 167, 9));
            textTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXHeight(mActivity,36));

            Drawable tip = XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip");
            // setCompoundDrawables draws using the drawable's bounds, so they must be set first or
            // the icon has no size.
            tip.setBounds(0, 0, PurchaseUtils.getPXHeight(mActivity,40), PurchaseUtils.getPXHeight(mActivity,40));
            textTip.setCompoundDrawables(tip, null, null, null);
            textTip.setText(PurchaseUtils.getWords("common_text2"));
            textTip.setCompoundDrawablePadding(PurchaseUtils.getPXWidth(mActivity,10));

            TextView tipContent = new TextView(mActivity);
            // Reuses the same LayoutParams object as textTip, so changing one margin changes both.
            tipContent.setLayoutParams(textTipLp);
            tipContent.setTextColor(Color.rgb(150, 150, 150));
            tipContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXHeight(mActivity,36));
            tipContent.setText(PurchaseUtils.getWords("common_text3"));

            main.addView(textTip);
            main.addView(tipContent);

            payMethodSV.addView(main);


            Button pay = new Button(mActivity);
            LayoutParams payLp = new LayoutParams(PurchaseUtils.getPXWidth(mActivity,1080),PurchaseUtils.getPXHeight(mActivity,150));
            payLp.setMargins(0, PurchaseUtils.getPXHeight(mActivity,25), 0, 0);
            pay.setLayoutParams(payLp);
            pay.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
            pay.setText(PurchaseUtils.getWords("recharge"));
            pay.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXHeight(mActivity,50));
            pay.setTextColor(Color.WHITE);
            pay.setPadding(0, 0, 0, 0);
            pay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are read at click time, so a tile chosen later or an updated
                    // balance is what gets sent.
                    PurchaseUtils.pay(mPayMethod, mServerId, mGiftbagId, "", mNeedAmount==0,mSelectedGear,mCurrencyId,mCurrencyName, "");
                }
            });
            mainLL.addView(payMethodSV);
            mainLL.addView(pay);
            mView = mainLL;
        }
    }

    /**
     * Returns the panel built in the constructor; never null after construction.
     */
    public View getView(){
        return mView;
    }

    /**
     * Tapping the tile that is already selected does nothing. Otherwise it swaps the background
     * and text colour between the old and new tiles, then records the new amount and tile.
     */
    private void selectedGear(TextView tv,String gear){
        if(tv!=selectedTV){
            selectedTV.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "edittext_bg"));
            tv.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "selected_pay_method"));
            selectedTV.setTextColor(Color.rgb(150, 150, 150));
            tv.setTextColor(Color.rgb(51, 138, 236));
            mSelectedGear = gear;
            selectedTV = tv;
        }
    }

    /**
     * 刷新UI和修改虚拟币数量
     * @param virtualAmount
     */
    public void updateUIAndVirAmount(PayOrder payOrder,String virtualAmount){
        // The still-needed amount is recomputed from the order's pay amount, not the constructor's
        // payAmount, and clamped at zero. Example: price 100 and new balance 130 give -30, which
        // becomes 0.
        mBalance = virtualAmount;
        mNeedAmount = Double.parseDouble(payOrder.getPayAmount())-Double.parseDouble(mBalance);
        if(mNeedAmount<0){
            mNeedAmount = 0;
        }
        // The balance and needAmount views exist only after initView, which the constructor runs.
        balance.setText(mBalance);
        needAmount.setText(String.valueOf(mNeedAmount));
        //如果充值成功之后需要刷新下虚拟币余额
        PayMethod payMethod = payOrder.getPayMethod();
        String paymentUniqueId = payMethod.getPaymentUniqueId();
        VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
        //虚拟币数量
        if(vb!=null){
            ArrayList<Currency> currencyList = vb.getCurrencyList();
            for(int i=0;i<currencyList.size();i++){
                Currency currency = currencyList.get(i);
                String currencyName = currency.getCurrencyName();
                // There is no break, so every currency with this name in the shared map gets the
                // new count, and later panels built from that map show it.
                if(mCurrencyName.equals(currencyName)){
                    currency.setCurrencyCount(mBalance);
                }
            }
        }
    }
}
