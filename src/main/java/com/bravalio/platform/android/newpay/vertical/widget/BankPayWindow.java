/*
 * Shows an overlay panel on top of an activity where the user enters bank-transfer details: an
 * account number of at most five characters, a payer name, a bank name and a pay date. The view
 * tree is built once by createWindow and cached in mWindow, so showWindow and removeWindow can add
 * and remove the same view many times while keeping typed text and the chosen pay time. The
 * confirm button checks the three text fields, writes them and the pay time as JSON into the
 * PayOrder, and sends it with PurchaseRequest.initialPayOrder while a loading dialog is up. On
 * success it records the returned order number and replaces this window with BankPayResultWindow.
 * Navigation to the caller and to child windows runs through OnControlWindowListener callbacks.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.newpay.request.PurchaseRequest.OnInitialPayOrderListener;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow.OnControlWindowListener;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * A controller for one overlay view rather than a View subclass; callers create it with the
 * activity, the order being paid and an optional listener, then call showWindow.
 */
public class BankPayWindow {
    
    /**
     * Caller's listener, which may be null; every use below checks for null. onOpened is sent when
     * the user goes back, and onClosed(false) is sent when the result window closes.
     */
    private OnControlWindowListener mOnControlWindowListener = null;

    /**
     * Root of the built layout, which stays null until the first createWindow call. removeWindow
     * does nothing while this is null.
     */
    private View mWindow;
    private Activity mActivity;
    private static final int BACK_IMAGE_ID = 1;
    /**
     * Shared order object that the confirm button fills with extra data, pay-method JSON and, on
     * success, the order number before it is passed on to the result window.
     */
    private PayOrder payOrder;

    /**
     * Input fields are kept as fields so the confirm listener reads their current text at tap time
     * instead of values captured when the layout was built.
     */
    private EditText accountInput;  
    private EditText nameInput;
    private EditText bankInput;
    // Payment time in unix seconds
    private String mPayTime;
    /**
     * Created once in createWindow and reused for every submission; its showing state is what
     * blocks a second request while one is pending.
     */
    private Dialog loadingDialog;
    
    /**
     * Only stores its arguments; no views are built until showWindow or createWindow runs.
     */
    public BankPayWindow(Activity activity, PayOrder payOrder, OnControlWindowListener payListener) {
        mActivity = activity;
        this.payOrder = payOrder;
        mOnControlWindowListener = payListener;
    }
    
    /**
     * Any exception during building or adding the view is caught and dropped, so a failed show
     * leaves nothing on screen and tells the caller nothing.
     */
    public void showWindow() {
        try {
            View window = createWindow();
            
            // The window size comes from design-unit values scaled by PurchaseUtils. The panel
            // type attaches the overlay to the activity's window, and the translucent format lets
            // the rounded background show through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    PurchaseUtils.getPXHeight(mActivity, 970), 
                    PurchaseUtils.getPXWidth(mActivity, 930), 
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN 
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
            
            params.gravity = Gravity.CENTER;
                
            // getIdentifier looks up the animation style by name in Constant.resPackageName and
            // returns 0 when no such style exists, which leaves the window with no custom
            // animation.
            params.windowAnimations = 
                    mActivity.getResources().getIdentifier("window_show_style", "style", Constant.resPackageName);
                    
            // Adding the same cached view again while it is still attached would make
            // WindowManager throw, and the catch below would swallow that. The flows in this class
            // therefore call removeWindow before another window is shown.
            mActivity.getWindowManager().addView(window, params);
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Also public so callers can get the view without showing it; repeat calls return the same
     * instance, and none of the setup below runs again.
     */
    public View createWindow() {
        if (mWindow != null) {
            return mWindow;
        }

        // The loading dialog is created here instead of in the constructor, so it exists only once
        // the view has been built.
        loadingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
        LinearLayout mainLayout = new LinearLayout(mActivity);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 970), 
                PurchaseUtils.getPXWidth(mActivity, 1195)));
        mainLayout.setBackgroundDrawable(
                XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        
        // The navigation bar is a RelativeLayout so the back control can sit at the left while the
        // title stays centred over the full width.
        RelativeLayout navigationBar = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams navigationBarLp = 
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        navigationBarLp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 40), 
                PurchaseUtils.getPXWidth(mActivity, 55), 
                0, 
                0);
        navigationBar.setLayoutParams(navigationBarLp);
        
        RelativeLayout backLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams backLayoutLp = 
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayout.setLayoutParams(backLayoutLp);
        // The back control tears this window down and then tells the caller through onOpened. In
        // this class the listeners passed to child windows answer onOpened by showing their parent
        // again, which makes it the "go back" signal.
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeWindow();
                if (mOnControlWindowListener != null) {
                    mOnControlWindowListener.onOpened();
                }
            }
        });
            
        ImageView backImage = new ImageView(mActivity);
        RelativeLayout.LayoutParams backImageLp = 
                new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 22), PurchaseUtils.getPXWidth(mActivity, 32));
        backImageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backImage.setLayoutParams(backImageLp);
        backImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back"));
        // The id is only needed so backText can be placed RIGHT_OF the image; it has to be unique
        // within backLayout, not across the app.
        backImage.setId(BACK_IMAGE_ID);
        
        TextView backText = new TextView(mActivity);
        RelativeLayout.LayoutParams backTextLp = 
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backTextLp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
        backTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 16), 0, 0, 0);
        backText.setLayoutParams(backTextLp);
        backText.setText(PurchaseUtils.getWords("back_to_upper"));
        backText.setTextColor(Color.rgb(0x95, 0x95, 0x95));
        backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));

        backLayout.addView(backImage);
        backLayout.addView(backText);
        
        TextView selectPMText = new TextView(mActivity);
        RelativeLayout.LayoutParams selectPMTextLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        selectPMTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        selectPMText.setLayoutParams(selectPMTextLp);
        selectPMText.setText(PurchaseUtils.getWords("confirm_pay_info"));
        selectPMText.setTextColor(Color.rgb(0x1B, 0x1B, 0x1B));
        selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
        
        navigationBar.addView(backLayout);
        navigationBar.addView(selectPMText);
        
        // Tapping the tip row swaps this window for BankPayInfoWindow. Because mWindow is cached,
        // coming back through onOpened shows the same view with the entered values intact.
        LinearLayout bankTipLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams bankTipLayoutLp = 
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bankTipLayoutLp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 65), 
                0, 
                0);
        bankTipLayout.setLayoutParams(bankTipLayoutLp);
        bankTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        bankTipLayout.setGravity(Gravity.CENTER_VERTICAL);
        bankTipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal comes before the info window is shown, so the two overlays are never
                // added at the same time.
                removeWindow();
                BankPayInfoWindow bpiw = new BankPayInfoWindow(mActivity, new OnControlWindowListener() {
    
                    @Override
                    public void onOpened() {
                        showWindow();
                    }
    
                    // Closing the info window neither shows this window again nor notifies the
                    // caller's listener; only onOpened returns here.
                    @Override
                    public void onClosed(boolean isOpenOther) {
                        
                    }
                    
                });
                bpiw.showWindow();
            }
        });
            
        ImageView bankTipImage = new ImageView(mActivity);
        bankTipImage.setLayoutParams(new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 36), 
                PurchaseUtils.getPXHeight(mActivity, 36)));
        bankTipImage.setBackgroundDrawable(
                XinydPictureUtils.getDrawableFromResource(mActivity, "pay_tip"));
        
        TextView bankTipText = new TextView(mActivity);
        LinearLayout.LayoutParams bankTipTextLp = 
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bankTipTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 16), 0, 0, 0);
        bankTipText.setLayoutParams(bankTipTextLp);
        bankTipText.setText(PurchaseUtils.getWords("pay_bank_info"));
        bankTipText.setTextColor(Color.rgb(0x1B, 0x1B, 0x1B));
        bankTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
        
        bankTipLayout.addView(bankTipImage);
        bankTipLayout.addView(bankTipText);
        
        LinearLayout accountLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams accountLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        accountLp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 65), 
                0, 
                0);
        accountLL.setLayoutParams(accountLp);
        accountLL.setOrientation(LinearLayout.HORIZONTAL);
        accountLL.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView accountText = new TextView(mActivity);
        accountText.setLayoutParams(new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
        accountText.setText(PurchaseUtils.getWords("account_last_five_num"));
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
        accountText.setTextColor(Color.rgb(0x53, 0x53, 0x53));
        accountText.setPadding(0, 0, 0, 0);
        
        accountInput = new EditText(mActivity);
        LinearLayout.LayoutParams accountInputLp = new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 520), LinearLayout.LayoutParams.WRAP_CONTENT);
        accountInput.setLayoutParams(accountInputLp);
        accountInput.setHint(PurchaseUtils.getWords("enter_account_num"));
        accountInput.setHintTextColor(Color.rgb(0xd2, 0xd2, 0xd2));
        accountInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
        accountInput.setTextColor(Color.rgb(0x53, 0x53, 0x53));
        accountInput.setSingleLine(true);
        accountInput.setBackground(null);
        // Input is cut off at five characters. Validation later only rejects an empty value, so an
        // entry with one to four characters is still sent.
        accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        accountInput.setPadding(0, 0, 0, 0);
        
        accountLL.addView(accountText);
        accountLL.addView(accountInput);
        
        // Each thin View with a 2-unit height and side margins is a divider drawn under the row
        // above it.
        View lineView1 = new View(mActivity);
        LinearLayout.LayoutParams lineView1Lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXHeight(mActivity, 2));
        lineView1Lp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 5), 
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 5));
        lineView1.setLayoutParams(lineView1Lp);
        lineView1.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        
        LinearLayout nameLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 45), 
                0, 
                0);
        nameLL.setLayoutParams(nameLp);
        nameLL.setOrientation(LinearLayout.HORIZONTAL);
        nameLL.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView nameText = new TextView(mActivity);
        nameText.setLayoutParams(new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
        nameText.setText(PurchaseUtils.getWords("pay_name"));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
        nameText.setTextColor(Color.rgb(0x53, 0x53, 0x53));
        nameText.setPadding(0, 0, 0, 0);
        
        nameInput = new EditText(mActivity);
        LinearLayout.LayoutParams nameInputLp = new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 520), LinearLayout.LayoutParams.WRAP_CONTENT);
        nameInput.setLayoutParams(nameInputLp);
        nameInput.setHint(PurchaseUtils.getWords("enter_pay_name"));
        nameInput.setHintTextColor(Color.rgb(0xd2, 0xd2, 0xd2));
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
        nameInput.setTextColor(Color.rgb(0x53, 0x53, 0x53));
        nameInput.setSingleLine(true);
        nameInput.setBackground(null);
        nameInput.setPadding(0, 0, 0, 0);
        
        nameLL.addView(nameText);
        nameLL.addView(nameInput);
        
        View lineView2 = new View(mActivity);
        LinearLayout.LayoutParams lineView2Lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXHeight(mActivity, 2));
        lineView2Lp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 5), 
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 5));
        lineView2.setLayoutParams(lineView2Lp);
        lineView2.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        
        LinearLayout bankLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams bankLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bankLp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 45), 
                0, 
                0);
        bankLL.setLayoutParams(bankLp);
        bankLL.setOrientation(LinearLayout.HORIZONTAL);
        bankLL.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView bankText = new TextView(mActivity);
        bankText.setLayoutParams(new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
        bankText.setText(PurchaseUtils.getWords("pay_bank"));
        bankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
        bankText.setTextColor(Color.rgb(0x53, 0x53, 0x53));
        bankText.setPadding(0, 0, 0, 0);
        
        bankInput = new EditText(mActivity);
        LinearLayout.LayoutParams bankInputLp = new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 520), LinearLayout.LayoutParams.WRAP_CONTENT);
        bankInput.setLayoutParams(bankInputLp);
        bankInput.setHint(PurchaseUtils.getWords("enter_pay_bank"));
        bankInput.setHintTextColor(Color.rgb(0xd2, 0xd2, 0xd2));
        bankInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
        bankInput.setTextColor(Color.rgb(0x53, 0x53, 0x53));
        bankInput.setSingleLine(true);
        bankInput.setBackground(null);
        bankInput.setPadding(0, 0, 0, 0);
        
        bankLL.addView(bankText);
        bankLL.addView(bankInput);
        
        View lineView3 = new View(mActivity);
        LinearLayout.LayoutParams lineView3Lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXHeight(mActivity, 2));
        lineView3Lp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 5), 
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 5));
        lineView3.setLayoutParams(lineView3Lp);
        lineView3.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        
        LinearLayout timeLL = new LinearLayout(mActivity);
        LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeLp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 45), 
                0, 
                0);
        timeLL.setLayoutParams(timeLp);
        timeLL.setOrientation(LinearLayout.HORIZONTAL);
        timeLL.setGravity(Gravity.CENTER_VERTICAL);
        
        TextView timeText = new TextView(mActivity);
        timeText.setLayoutParams(new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 300), LinearLayout.LayoutParams.WRAP_CONTENT));
        timeText.setText(PurchaseUtils.getWords("pay_time"));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
        timeText.setTextColor(Color.rgb(0x53, 0x53, 0x53));
        timeText.setPadding(0, 0, 0, 0);
        
        // The pay date is a clickable TextView, not an EditText, so it can be changed only through
        // the date picker and never typed freely.
        final TextView timeInput = new TextView(mActivity);
        LinearLayout.LayoutParams timeInputLp = new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 520), LinearLayout.LayoutParams.WRAP_CONTENT);
        timeInput.setLayoutParams(timeInputLp);
        timeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 40));
        timeInput.setTextColor(Color.rgb(0x53, 0x53, 0x53));
        timeInput.setSingleLine(true);
        timeInput.setBackground(null);
        timeInput.setPadding(0, 0, 0, 0);
        // Starts with today's date, zero-padded, while mPayTime stays null. If no date is picked,
        // submission fills mPayTime with the current time, which matches the date shown.
        timeInput.setText(getCurrentDate());
        timeInput.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // A new Calendar holding the current moment is taken on each tap. It sets the
                // picker's starting day and keeps the current time of day when the chosen date is
                // applied.
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener(){

                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        XinydUtils.logE("您选择了：" + year + "年" + monthOfYear + "月" + dayOfMonth + "日");
                        // DatePicker months are zero-based, hence the +1. The parts are not
                        // padded, so month index 2 and day 5 appear as "-3-5", while
                        // getCurrentDate shows "-03-05".
                        String date = new StringBuilder().append(year).append("-").append((monthOfYear+1)).append("-").append(dayOfMonth).toString();
                        timeInput.setText(date);
                        // Only year, month and day are replaced, so the hours, minutes and seconds
                        // from when the picker opened stay in the timestamp.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // Milliseconds are divided by 1000 and truncated to whole seconds before
                        // being stored as a string.
                        mPayTime = String.valueOf(calendar.getTimeInMillis() / 1000);
                    }
                    
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
            
        });
        
        timeLL.addView(timeText);
        timeLL.addView(timeInput);
        
        View lineView4 = new View(mActivity);
        LinearLayout.LayoutParams lineView4Lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, PurchaseUtils.getPXHeight(mActivity, 2));
        lineView4Lp.setMargins(
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 5), 
                PurchaseUtils.getPXHeight(mActivity, 75), 
                PurchaseUtils.getPXWidth(mActivity, 5));
        lineView4.setLayoutParams(lineView4Lp);
        lineView4.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        
        Button payBtn = new Button(mActivity);
        LinearLayout.LayoutParams payBtnLP = new LinearLayout.LayoutParams(
                PurchaseUtils.getPXHeight(mActivity, 820), PurchaseUtils.getPXWidth(mActivity, 125));
        payBtnLP.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 65), 0, 0);
        payBtn.setLayoutParams(payBtnLP);
        payBtn.setPadding(0, 0, 0, 0);
        payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
        payBtn.setText(PurchaseUtils.getWords("confirm_and_pay"));
        payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));
        payBtn.setTextColor(Color.WHITE);
        payBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so edits made after going back from a child window
                // are included.
                String account = accountInput.getText().toString();
                String name = nameInput.getText().toString();
                String bankName = bankInput.getText().toString();
                // The account text goes onto the order before validation, so even a tap that fails
                // the empty checks below changes payOrder.
                payOrder.setExtraData(account);
                // The checks run in a fixed order, and only the first empty field gets a toast. No
                // request is made until all three have text; text made only of spaces is not empty
                // and passes.
                if (TextUtils.isEmpty(account)) {
                    XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("bank_account_not_empty"));
                } else if (TextUtils.isEmpty(name)) {
                    XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("name_not_empty"));
                } else if (TextUtils.isEmpty(bankName)) {
                    XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("bank_name_not_empty"));
                } else {
                    // Once set, mPayTime is kept. A later tap after a failed request reuses the
                    // first fallback timestamp instead of taking a new one.
                    if (TextUtils.isEmpty(mPayTime)) {
                        mPayTime = String.valueOf(System.currentTimeMillis() / 1000);
                    }
                    try {
                        // All four values go in as strings, including pay_time, which holds the
                        // seconds value in string form.
                        JSONObject json = new JSONObject();
                        json.put("bank_account", account);
                        json.put("name", name);
                        json.put("bank_name", bankName);
                        json.put("pay_time", mPayTime);
                        payOrder.setPayMethodData(json.toString());
                        
                        // While the dialog is up an order is pending, so a second tap sends nothing.
                        // Every response path below dismisses it first, including parse failures.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            return;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        // The response arrives as a raw string. Every branch of the callback
                        // dismisses the dialog before parsing, so a failed request lets the user
                        // tap again.
                        PurchaseRequest.initialPayOrder(payOrder, new OnInitialPayOrderListener() {
                            @Override
                            public void onComplete(String res) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                try {
                                    JSONObject json = new JSONObject(res);
                                    // A missing error_code counts as -1, so only an explicit 0
                                    // takes the success path.
                                    int errorCode = json.optInt("error_code", -1);
                                    if (errorCode == 0) {
                                        String orderSn = json.optString("order_sn", "");
                                        // An empty or missing order_sn still counts as success and
                                        // leads to the result window; the order number is just not
                                        // stored on the order or in ExtraOrderDBManager.
                                        if (!TextUtils.isEmpty(orderSn)) {
                                            payOrder.setOrderSn(orderSn);
                                            ExtraOrderDBManager.insertExtraOrder(orderSn);
                                        }
                                        // The window swap is posted to the UI thread because the
                                        // thread running onComplete is not fixed by this code, and
                                        // WindowManager changes must run on the main thread.
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // This window is removed before the result window is
                                                // added, in the same order used by the tip-row flow.
                                                removeWindow();
                                                BankPayResultWindow bprw = new BankPayResultWindow(mActivity, 
                                                        payOrder, new OnControlWindowListener() {
                            
                                            // If the result window sends onOpened, this form is
                                            // shown again with the values still entered.
                                            @Override
                                            public void onOpened() {
                                                showWindow();
                                            }
                            
                                            // Closing the result window is passed to the caller as
                                            // onClosed(false), whatever isOpenOther value the
                                            // result window reports.
                                            @Override
                                            public void onClosed(boolean isOpenOther) {
                                                if (mOnControlWindowListener != null) {
                                                    mOnControlWindowListener.onClosed(false);
                                                }
                                                
                                            }
                                            
                                        });
                                                bprw.showWindow();
                                            }
                                        });
                                    } else {
                                        // On a non-zero code the server's error_msg is shown. A
                                        // missing message gives an empty string, and the form
                                        // stays open so the user can try again.
                                        XinydToastUtil.showMessage(
                                                mActivity, 
                                                json.optString("error_msg"));
                                    }
                                } catch (Exception e) {
                                    // Invalid JSON and other exceptions while handling the
                                    // response end in a generic failure toast; the dialog has
                                    // already been dismissed at this point.
                                    e.printStackTrace();
                                    XinydToastUtil.showMessage(mActivity, "儲值失敗");
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Reached if building the JSON or starting the request throws. The stack
                        // trace is printed, and nothing is shown to the user.
                        e.printStackTrace();
                    }
                }
            }
        });
        
        // The order of children sets the vertical layout: navigation, tip row, then each input row
        // followed by its divider, and finally the pay button.
        mainLayout.addView(navigationBar);
        mainLayout.addView(bankTipLayout);
        mainLayout.addView(accountLL);
        mainLayout.addView(lineView1);
        mainLayout.addView(nameLL);
        mainLayout.addView(lineView2);
        mainLayout.addView(bankLL);
        mainLayout.addView(lineView3);
        mainLayout.addView(timeLL);
        mainLayout.addView(lineView4);
        mainLayout.addView(payBtn);
        // Caching the root here is what makes later createWindow calls return right away, so the
        // listeners and input fields above are bound only once.
        mWindow = mainLayout;
        return mWindow;
    }
    
    

    /**
     * runOnUiThread runs the removal at once when called on the main thread and posts it
     * otherwise, so callers on any thread can use it. Calling it when the view is not attached
     * makes removeView throw inside that runnable.
     */
    public void removeWindow() {
        if (mWindow != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindowManager().removeView(mWindow);
                }
            });
        }
    }
    
    /**
     * Formats with the default locale and time zone as zero-padded year-month-day; only the
     * displayed text uses it, not mPayTime.
     */
    private String getCurrentDate() {
        Date d = new Date();
        // A new formatter is created on every call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(d);
    }
}
