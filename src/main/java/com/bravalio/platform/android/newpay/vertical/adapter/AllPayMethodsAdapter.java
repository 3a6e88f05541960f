/*
 * Lists the pay groups for a chosen region and builds each list row in code, with no layout files
 * and no view reuse. The region filter writes its result into the shared static
 * PurchaseConstant.showPayGroupsByRegion, and getCount, getItem, getView and changeSelected all
 * read from that list. A group with one method is drawn as a tip icon, a method icon, a name with
 * an optional balance line and an optional bonus badge. A group with several methods is drawn as
 * one header with an arrow, and when it is open a grid with three method icons per row follows.
 * Picking a method, either through changeSelected or by tapping a grid icon, rebuilds
 * PurchaseConstant.defaultPayMethods with that method first and then calls the listener with
 * onClosed(true). changeSelected depends on getView having run first, because getView is what
 * records which row holds several methods.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.newpay.vertical.widget.MyCardNoticeWindow;
import com.bravalio.platform.android.newpay.vertical.widget.WebATMNoticeWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class AllPayMethodsAdapter extends BaseAdapter {

    /**
     * Position of the multi-method group row that was drawn last, or -1 if there is none.
     * changeSelected compares each tapped position against it to decide between toggling that row
     * and selecting a method.
     */
    private int specialPosition = -1;
    private Activity mActivity;
    /**
     * Whether the multi-method row is drawn expanded. Only changeSelected flips it. A region
     * change does not reset it, so an expanded state carries over to the next multi-method row
     * that is drawn.
     */
    private boolean isOpenSpecial = false;
    /**
     * Receives onClosed(true) after a default method is chosen and onClosed(false) after a notice
     * window is opened from a tip icon. It is also handed to those notice windows.
     */
    private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;

    /**
     * Fills the region list during construction, so getCount has data before changeShowPayMethods
     * is ever called.
     */
    public AllPayMethodsAdapter(Activity activity, String region , VerticalPayWindow.OnControlWindowListener onControlWindowListener){
        mActivity = activity;
        mOnControlWindowListener = onControlWindowListener;
        initData(region);
    }


    /**
     * Keeps each group whose first method lists a region with this exact name. The localized "all"
     * word instead keeps every group. The groups stay in showPayGroups order and are not sorted by
     * region rank. No notify call is made here, because the adapter is not yet attached to a list.
     */
    private void initData(String region) {
        // Starts a fresh list so that groups from an earlier filter are not kept. For the "all"
        // case this list is replaced right away.
        PurchaseConstant.showPayGroupsByRegion = new ArrayList<PayGroup>();
        if (region.equals(PurchaseUtils.getWords("all"))){
            PurchaseConstant.showPayGroupsByRegion = PurchaseConstant.showPayGroups ;
        } else {
            for (int i = 0 ; i< PurchaseConstant.showPayGroups.size();i++){
                PayGroup payGroup = PurchaseConstant.showPayGroups.get(i);
                // Only the first method's regions decide whether a group is kept, so every group
                // needs at least one method, or get(0) throws.
                PayMethod payMethod = payGroup.getMethods().get(0);
                ArrayList<PayRegion> regionList = payMethod.getPayRegions();
                for (int j = 0;j< regionList.size(); j++){
                    PayRegion payRegion = regionList.get(j);
                    if (region.equals(payRegion.getRegionName())){
                        PurchaseConstant.showPayGroupsByRegion.add(payGroup);
                        // The break adds a group at most once, even if its region list contains
                        // the same name twice.
                        break;
                    }
                }
            }
        }

    }

    /**
     * Applies the same region filter as initData. For a specific region it then orders the groups
     * by each group's rank for that region's code, and it refreshes the list view.
     */
    public void changeShowPayMethods(String region) {
        // The multi-method row, if the new region has one, is found again when it is drawn
        specialPosition = -1;
        PurchaseConstant.showPayGroupsByRegion = new ArrayList<PayGroup>();
        if (region.equals(PurchaseUtils.getWords("all"))){
            // Assigns the same list object as showPayGroups, not a copy, and leaves it unsorted.
            PurchaseConstant.showPayGroupsByRegion = PurchaseConstant.showPayGroups ;
        } else {
            // Holds the code of the last matched region. If no group matches, it stays empty and
            // the sort below is skipped.
            String regionCode = "";
            for (int i = 0 ; i< PurchaseConstant.showPayGroups.size();i++){
                PayGroup payGroup = PurchaseConstant.showPayGroups.get(i);
                PayMethod payMethod = payGroup.getMethods().get(0);
                ArrayList<PayRegion> regionList = payMethod.getPayRegions();
                for (int j = 0;j< regionList.size(); j++){
                    PayRegion payRegion = regionList.get(j);
                    if (region.equals(payRegion.getRegionName())){
                        regionCode = payRegion.getRegionCode();
                        PurchaseConstant.showPayGroupsByRegion.add(payGroup);
                        break;
                    }
                }
            }

            // Sorts only when at least one group matched. An empty region list therefore skips
            // straight to the refresh.
            if (!TextUtils.isEmpty(regionCode)){
                PayGroup[] payGroups = PurchaseConstant.showPayGroupsByRegion.toArray
                        (new PayGroup[PurchaseConstant.showPayGroupsByRegion.size()]);

                //冒泡数据
                for (int i = 0 ; i< payGroups.length-1 ; i++){
                    for (int j = 0; j< payGroups.length-1-i ;j++){
                        PayGroup groupA = payGroups[j];
                        PayGroup groupB = payGroups[j+1];
                        Integer orderA = groupA.getRegionToNumber().get(regionCode);
                        Integer orderB = groupB.getRegionToNumber().get(regionCode);
                        // The Integer ranks are unboxed for the comparison, so every kept group
                        // needs an entry in getRegionToNumber for regionCode.
                        if (orderA > orderB){
                            payGroups[j] = groupB;
                            payGroups[j+1] = groupA;
                        }
                    }
                }
                // Copies the sorted array into a new list, in order, because getCount and getView
                // read only the shared list.
                PurchaseConstant.showPayGroupsByRegion = new ArrayList<PayGroup>();
                for (int i = 0 ; i< payGroups.length ; i++){
                    PurchaseConstant.showPayGroupsByRegion.add(payGroups[i]);
                }

            }


        }
        //通知刷新
        notifyDataSetChanged();
    }

    /**
     * 改变选中的条目
     * @param position
     */
    public void changeSelected(int position) {
        // A tap on the recorded multi-method row only opens or closes its grid and redraws. Taps
        // on icons inside the open grid are handled by their own click listeners in getView and do
        // not come through here.
        if (position == specialPosition){
            isOpenSpecial = !isOpenSpecial;
            notifyDataSetChanged();
        } else {
            // Any other row selects its first method. For a single-method group that is its only
            // method.
            PayGroup payGroup = PurchaseConstant.showPayGroupsByRegion.get(position);
            PayMethod selectedPM = payGroup.getMethods().get(0);
            updateDefaultPayMethodList(selectedPM);
        }
    }

    @Override
    public int getCount() {
        // The count comes from the shared static list. Any code that replaces that list must call
        // notifyDataSetChanged, as changeShowPayMethods does.
        return PurchaseConstant.showPayGroupsByRegion.size();
    }

    @Override
    public Object getItem(int position) {
        return PurchaseConstant.showPayGroupsByRegion.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new view tree. This keeps the expanded
        // and collapsed layouts from mixing, at the cost of allocating views on each scroll.
        PayGroup payGroup = PurchaseConstant.showPayGroupsByRegion.get(position);
        ArrayList<PayMethod> payMethodList = payGroup.getMethods();

        LinearLayout main = new LinearLayout(mActivity);
        // The collapsed row height is 120 design units, scaled by getPXWidth. The expanded branch
        // replaces these layout params with a taller height.
        main.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXWidth(mActivity,120)));
        main.setBackgroundColor(Color.WHITE);
        main.setOrientation(LinearLayout.HORIZONTAL);
        main.setGravity(Gravity.CENTER_VERTICAL);

        //如果有多个支付方式
        if (payMethodList.size() > 1) {
            // Set while rendering, so it is -1 until such a row has been drawn, and again after a
            // region change. If several groups
            // have more than one method, the last one drawn wins, and only that one can be
            // expanded by changeSelected.
            specialPosition = position;
            // Left column of the header, holding the group banner and, if there is one, the bonus
            // badge below it.
            final LinearLayout payMethodLayout = new LinearLayout(mActivity);
            payMethodLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams payMethodLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            payMethodLayoutParams.setMargins(PurchaseUtils.getPXHeight(mActivity,17), 0, 0, 0);
            payMethodLayout.setLayoutParams(payMethodLayoutParams);
            payMethodLayout.setGravity(Gravity.LEFT);

            ImageView payMethodIcon = new ImageView(mActivity);
            // The group banner is 641 by 72 design units with a 100 unit left inset, which is
            // wider than a single method icon.
            LinearLayout.LayoutParams payMethodIconLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,641), PurchaseUtils.getPXWidth(mActivity,72));
            payMethodIconLp.setMargins(PurchaseUtils.getPXHeight(mActivity,100), 0, 0, 0);
            payMethodIcon.setLayoutParams(payMethodIconLp);
            // The image file is read from the "pay/image/" folder in the Downloads directory of
            // the app's external files, named after the group code plus ".png". The path is taken
            // from Constant.activity, not from mActivity.
            Drawable drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/", payGroup.getGroupCode() + ".png");
            payMethodIcon.setBackgroundDrawable(drawable);

            // Arrow that shows whether the group is open. Its size and drawable are set further
            // down, according to isOpenSpecial.
            ImageView moreIcon = new ImageView(mActivity);
            //如果是赠送，则显示赠送的标志

            TextView bonusText = new TextView(mActivity);
            LinearLayout.LayoutParams bonusTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            bonusTextParams.setMargins(PurchaseUtils.getPXHeight(mActivity,100),0,0,0);
            bonusText.setLayoutParams(bonusTextParams);
            bonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,30));
            bonusText.setTextColor(Color.WHITE);
            bonusText.setPadding(PurchaseUtils.getPXWidth(mActivity,10),0,PurchaseUtils.getPXWidth(mActivity,10),0);
            GradientDrawable bonusTextBackground = new GradientDrawable();
            bonusTextBackground.setColor(0xfffd7523);
            // The eight radii are x and y pairs for the four corners, and all of them are 5 units
            // scaled, so every corner is rounded equally.
            bonusTextBackground.setCornerRadii(new float[]{PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5)});
            bonusText.setBackgroundDrawable(bonusTextBackground);

            // The badge text for en_EN and for any other language is "Bonus". zh_TW gets its own
            // escaped string.
            switch (Constant.language){
                case "en_EN":
                    bonusText.setText( "Bonus");
                    break;
                case "zh_TW":
                    bonusText.setText( "\u989d\u5916\u8d60\u9001");
                    break;
                default:
                    bonusText.setText("Bonus");
                    break;

            }

            // The badge is shown only when the first method's rebate rate is above zero. The other
            // methods' rates are not checked.
            if (payMethodList.get(0).getRebateRate() > 0){
                payMethodLayout.addView(payMethodIcon);
                payMethodLayout.addView(bonusText);
            } else {
                payMethodLayout.addView(payMethodIcon);
            }

            // The open arrow is 32 by 22 units and the closed arrow is 22 by 32, each with its own
            // drawable. Both have the same 122 unit left margin.
            if (isOpenSpecial){
                LinearLayout.LayoutParams moreIconLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,32), PurchaseUtils.getPXWidth(mActivity,22));
                moreIconLp.setMargins(PurchaseUtils.getPXHeight(mActivity,122), 0, 0, 0);
                moreIcon.setLayoutParams(moreIconLp);
                moreIcon.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "group_down"));
            } else {
                LinearLayout.LayoutParams moreIconLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,22), PurchaseUtils.getPXWidth(mActivity,32));
                moreIconLp.setMargins(PurchaseUtils.getPXHeight(mActivity,122), 0, 0, 0);
                moreIcon.setLayoutParams(moreIconLp);
                moreIcon.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_more"));
            }

            // The open form stacks three parts: a 140 unit header holding the banner and arrow, a
            // 2 unit grey line, and one 140 unit grid row for every three methods.
            if (isOpenSpecial){

                //将之前的界面做成扩展的
                int size = payMethodList.size();
                int rows ;
                // Ceiling of size / 3, three icons per row. Example: 7 methods give 3 rows, so the
                // expanded height is the 140 header, the 2 line and 3*140 = 562 before scaling.
                if (size % 3 == 0){
                    rows = size / 3 ;
                }else {
                    rows = size / 3 + 1;
                }
                main.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , PurchaseUtils.getPXWidth(mActivity,rows*140+142)));
                // Switching to vertical stacks the header, the line and the grid rows. The
                // collapsed form stays horizontal.
                main.setOrientation(LinearLayout.VERTICAL);

                // Header strip that takes the place of the collapsed row. The views built above
                // are added here rather than directly to main.
                LinearLayout totalLayout = new LinearLayout(mActivity);
                totalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , PurchaseUtils.getPXWidth(mActivity,140)));
                totalLayout.setOrientation(LinearLayout.HORIZONTAL);
                totalLayout.setGravity(Gravity.CENTER_VERTICAL);

                totalLayout.addView(payMethodLayout);
                totalLayout.addView(moreIcon);

                main.addView(totalLayout);

                View lineView = new View(mActivity);
                LinearLayout.LayoutParams lineViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,PurchaseUtils.getPXWidth(mActivity,2));
                lineView.setLayoutParams(lineViewLp);
                lineView.setBackgroundColor(Color.rgb(221, 221, 221));

                main.addView(lineView);

                // Builds one light grey row per computed row, so the row count must match the
                // height that was set above.
                for (int i = 0 ; i< rows ;i++){
                    LinearLayout extendLayout = new LinearLayout(mActivity);
                    extendLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , PurchaseUtils.getPXWidth(mActivity,140)));
                    extendLayout.setOrientation(LinearLayout.HORIZONTAL);
                    extendLayout.setBackgroundColor(Color.rgb(245, 245, 245));

                    // Each row starts at method i*3 and stops after its third icon, or at the end
                    // of the list. Example: with 7 methods, the third row starts at index 6, adds
                    // one icon and ends at the loop bound.
                    for (int j = i *3 ; j < payMethodList.size() ; j++){
                        final PayMethod payMethod = payMethodList.get(j);
                        RelativeLayout imageLayout =  new RelativeLayout(mActivity);
                        // Each cell is 323 by 140 units with a background drawable, and the method
                        // icon is centred inside it.
                        imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,323),PurchaseUtils.getPXWidth(mActivity,140)));
                        imageLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "gc_pay_method_bg"));

                        ImageView payIcon = new ImageView(mActivity);
                        RelativeLayout.LayoutParams payIconLP = new RelativeLayout.LayoutParams(
                                PurchaseUtils.getPXHeight(mActivity,162), PurchaseUtils.getPXHeight(mActivity,72));
                        payIconLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                        payIcon.setLayoutParams(payIconLP);
                        Drawable payDrawable = XinydPictureUtils.getDrawable(Constant.activity.
                                        getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/",
                                payMethod.getMethodIcon() + ".png");
                        payIcon.setBackgroundDrawable(payDrawable);

                        // A grid icon selects its method directly and does not go through
                        // changeSelected. It therefore also rebuilds the defaults and closes
                        // through the listener.
                        payIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateDefaultPayMethodList(payMethod);
                            }
                        });
                        imageLayout.addView(payIcon);

                        extendLayout.addView(imageLayout);

                        // three icons per row
                        if ((j + 1) % 3 ==0){
                            break;
                        }
                    }
                    main.addView(extendLayout);
                }

            } else {
                // The collapsed form places the banner column and the arrow side by side in the
                // horizontal row.
                main.addView(payMethodLayout);
                main.addView(moreIcon);
            }
        } else {

            // Single-method row. The group's only method supplies the icon, the name, the balance
            // and the rebate rate.
            final PayMethod payMethod = payMethodList.get(0);

            // The tip icon is 36 units square with a 48 unit left inset.
            ImageView tipImage = new ImageView(mActivity);
            LinearLayout.LayoutParams tipImageLp = new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,36), PurchaseUtils.getPXHeight(mActivity,36));
            tipImageLp.setMargins(PurchaseUtils.getPXHeight(mActivity,48), 0, 0, 0);
            tipImage.setLayoutParams(tipImageLp);
            tipImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "paymthod_tip"));
            // The codes are matched ignoring case. Other methods get INVISIBLE rather than GONE,
            // so the 36 unit slot still takes space and the pay icons line up across rows.
            if (payMethod.getMethodCode().equalsIgnoreCase("web_atm")
                    || payMethod.getMethodCode().equalsIgnoreCase("mycard_ingame"))
            {
                tipImage.setVisibility(View.VISIBLE);
            } else {
                tipImage.setVisibility(View.INVISIBLE);
            }
            tipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is visible only for these two codes, so the else branch serves
                    // web_atm. After the notice window is shown, the listener is called with
                    // false.
                    if (payMethod.getMethodCode().equalsIgnoreCase("mycard_ingame")) {
                        new MyCardNoticeWindow(mActivity, mOnControlWindowListener).showWindow();
                    } else {
                        new WebATMNoticeWindow(mActivity, mOnControlWindowListener).showWindow();
                    }
                    // The listener is null-checked here before onClosed is called.
                    if (mOnControlWindowListener != null) {
                        mOnControlWindowListener.onClosed(false);
                    }
                }
            });

            // The method icon is 162 by 72 units. Its file comes from the same folder as the group
            // banner, named after the method icon name plus ".png".
            ImageView payIcon = new ImageView(mActivity);
            LinearLayout.LayoutParams payIconLP = new LinearLayout.LayoutParams(
                            PurchaseUtils.getPXHeight(mActivity,162), PurchaseUtils.getPXHeight(mActivity,72));
            payIconLP.setMargins(PurchaseUtils.getPXHeight(mActivity,17), 0, 0, 0);
            payIcon.setLayoutParams(payIconLP);

            Drawable drawable = XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/", payMethod.getMethodIcon() + ".png");
            payIcon.setBackgroundDrawable(drawable);

            // Name column, 555 units wide, holding the name text and, when the rebate rate is
            // positive, the badge below it.
            LinearLayout payNameLayout = new LinearLayout(mActivity);
            payNameLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams payNameLayoutParams = new LinearLayout.LayoutParams(
                    PurchaseUtils.getPXHeight(mActivity,555), LinearLayout.LayoutParams.WRAP_CONTENT);
            payNameLayoutParams.setMargins(PurchaseUtils.getPXHeight(mActivity,17), 0, 0, 0);
            payNameLayout.setLayoutParams(payNameLayoutParams);
            payNameLayout.setGravity(Gravity.LEFT);

            final TextView payName = new TextView(mActivity);
            LinearLayout.LayoutParams payNameLP = new LinearLayout.LayoutParams(
                    PurchaseUtils.getPXHeight(mActivity,555),LinearLayout.LayoutParams.WRAP_CONTENT);
            payNameLP.setMargins(PurchaseUtils.getPXHeight(mActivity,17), 0, 0, 0);
            payName.setLayoutParams(payNameLP);
            payName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity,45));
            payName.setTextColor(Color.BLACK);

            //加载渠道余额的信息
            String paymentUniqueId = payMethod.getPaymentUniqueId();
            VirtualBalance virBalance = PurchaseConstant.allVirBalance.get(paymentUniqueId);
            String text ;
            if (virBalance != null){
                ArrayList<Currency> currencyList = virBalance.getCurrencyList();
                if (currencyList.size() > 0) {
                    Currency currency = currencyList.get(0);
                    text = payMethod.getMethodName() +"\n" + PurchaseUtils.getWords("show_balance")
                            + currency.getCurrencyCount()+" )";
                }else{
                    text = payMethod.getMethodName() +"\n" +PurchaseUtils.getWords("show_balance")+
                            "0 )";
                }
            } else {
                text = payMethod.getMethodName();
            }
            payName.setText(text);

            // Same badge as in the group header, but with a 17 unit left margin to fit under the
            // name.
            TextView bonusText = new TextView(mActivity);
            LinearLayout.LayoutParams bonusTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    ,ViewGroup.LayoutParams.WRAP_CONTENT);
            bonusTextParams.setMargins(PurchaseUtils.getPXHeight(mActivity,17),0,0,0);
            bonusText.setLayoutParams(bonusTextParams);
            bonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,30));
            bonusText.setTextColor(Color.WHITE);
            bonusText.setPadding(PurchaseUtils.getPXWidth(mActivity,10),0,PurchaseUtils.getPXWidth(mActivity,10),0);
            GradientDrawable bonusTextBackground = new GradientDrawable();
            bonusTextBackground.setColor(0xfffd7523);
            bonusTextBackground.setCornerRadii(new float[]{PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5),PurchaseUtils.getPXHeight(mActivity,5)});
            bonusText.setBackgroundDrawable(bonusTextBackground);
            // Same language choice as the header badge: "Bonus" for en_EN and any other language,
            // and the escaped string only for zh_TW.
            switch (Constant.language){
                case "en_EN":
                    bonusText.setText( "Bonus");
                    break;
                case "zh_TW":
                    bonusText.setText( "\u989d\u5916\u8d60\u9001");
                    break;
                default:
                    bonusText.setText("Bonus");
                    break;
            }
            if (payMethod.getRebateRate() > 0){
                payNameLayout.addView(payName);
                payNameLayout.addView(bonusText);
            } else {
                payNameLayout.addView(payName);
            }

            // Left to right, the row shows the tip slot, the method icon and the name column.
            main.addView(tipImage);
            main.addView(payIcon);
            main.addView(payNameLayout);
        }

        return main;
    }

    /**
     * 更新可以首选项的所有支付渠道
     * @param selectedPM
     */
    private void updateDefaultPayMethodList(PayMethod selectedPM) {

        //更新标识
        ArrayList<PayMethod> changeDefaultPayMethod = new ArrayList<PayMethod>();
        // Rebuilds the three-entry default list and its parallel id list so that the chosen method
        // comes first. The two lists are filled in the same order.
        PurchaseConstant.defaultPaymentUniqueId = new ArrayList<String>();
        boolean isExistedInDefault = false ;
        int defaultIndex = -1;
        // The chosen method is matched by payment unique id, and the first match wins.
        for (int i = 0 ; i< PurchaseConstant.defaultPayMethods.size();i++){
            PayMethod defaultMethod = PurchaseConstant.defaultPayMethods.get(i);
            if (defaultMethod.getPaymentUniqueId().equals(selectedPM.getPaymentUniqueId())){
                isExistedInDefault = true;
                defaultIndex = i;
                break;
            }
        }

        if (isExistedInDefault){
            // Index 0 keeps the order, index 1 swaps the first two entries, and index 2 moves the
            // third entry to the front. Example: A,B,C with C chosen gives C,A,B. These branches
            // read indices 0 to 2, so the list needs at least three entries.
            if (defaultIndex == 0){
                PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(0).getPaymentUniqueId());
                PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(1).getPaymentUniqueId());
                PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(2).getPaymentUniqueId());

                changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(0));
                changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(1));
                changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(2));
            }else if (defaultIndex == 1){
                PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(1).getPaymentUniqueId());
                PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(0).getPaymentUniqueId());
                PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(2).getPaymentUniqueId());

                changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(1));
                changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(0));
                changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(2));

            }else if (defaultIndex == 2){
                PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(2).getPaymentUniqueId());
                PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(0).getPaymentUniqueId());
                PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(1).getPaymentUniqueId());

                changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(2));
                changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(0));
                changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(1));
            }
        }else {
            // A method not already among the defaults is put in front of the first two, and the
            // old third entry is dropped. Example: A,B,C with D chosen gives D,A,B. This branch
            // needs at least two existing entries.
            PurchaseConstant.defaultPaymentUniqueId.add(selectedPM.getPaymentUniqueId());
            PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(0).getPaymentUniqueId());
            PurchaseConstant.defaultPaymentUniqueId.add(PurchaseConstant.defaultPayMethods.get(1).getPaymentUniqueId());

            changeDefaultPayMethod.add(selectedPM);
            changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(0));
            changeDefaultPayMethod.add(PurchaseConstant.defaultPayMethods.get(1));
        }

        // clear empties the old list object before it is replaced, so any other holder of that
        // same list object also sees it empty.
        PurchaseConstant.defaultPayMethods.clear();
        PurchaseConstant.defaultPayMethods = changeDefaultPayMethod;

        // The choice is reported as onClosed(true).
        mOnControlWindowListener.onClosed(true);

    }
}
