/*
 * Builds and shows a floating recharge notice panel over an Activity: a top bar with a back
 * control and a title, then two lines of localized text. The constructor derives a platform label
 * once, and that label fills a marker in the first text. showWindow asks createWindow for the view
 * tree, which is built on first use and cached in mWindow, then adds it to the Activity's
 * WindowManager. Tapping the back area calls removeWindow, which detaches the cached view on the
 * UI thread, and then notifies the listener through onOpened.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow.OnControlWindowListener;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydUtils;

public class RechargeNoticeWindow {
    /**
     * View id given to the back arrow so that the back text can be laid out RIGHT_OF it inside
     * backLayout.
     */
    private static final int BACK_IMAGE_ID = 1;
    private Activity mActivity;

    /**
     * Cached root view; it is null until createWindow first runs, and removeWindow does nothing
     * while it is null.
     */
    private View mWindow;

    private OnControlWindowListener mOnControlWindowListener = null;

    /**
     * Uppercased label taken from Constant.platformURL and substituted into the first notice text.
     */
    private String platformData = "";

    public RechargeNoticeWindow(Activity activity,
                                OnControlWindowListener onControlWindowListener) {
        mActivity = activity;
        mOnControlWindowListener = onControlWindowListener;

        initPlatformData();
    }

    private void initPlatformData() {
        platformData = Constant.platformURL.split("\\.")[1].toUpperCase();

        XinydUtils.logE("platformData ---------> "+platformData);
    }

    public void showWindow() {
        try {
            View window = createWindow();

            // The width is 970 design units scaled by PurchaseUtils and the height wraps the
            // content. The panel type layers the view over the Activity's own window.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 970), LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.CENTER;
            // getIdentifier returns 0 when "window_show_style" is not found under
            // Constant.resPackageName, and 0 leaves the default window animations.
            lp.windowAnimations = mActivity.getResources()
                    .getIdentifier("window_show_style", "style", Constant.resPackageName);

            // Because createWindow hands back the cached view, adding it again while still
            // attached throws IllegalStateException. The catch below only prints that exception,
            // so a second show takes effect only after removeWindow.
            mActivity.getWindowManager().addView(window, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached tree when one exists. Otherwise it builds it from code, scaling every
     * size and margin from fixed design values through PurchaseUtils.
     */
    public View createWindow() {
        if (mWindow != null) {
            return mWindow;
        }

        LinearLayout mainLayout = new LinearLayout(mActivity);
        mainLayout.setLayoutParams(
                new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 970), PurchaseUtils.getPXWidth(mActivity, 1195)));
        mainLayout
                .setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // 顶部导航栏
        RelativeLayout navigationBar = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams navigationBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        navigationBarLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 40), PurchaseUtils.getPXWidth(mActivity, 55), 0, 0);
        navigationBar.setLayoutParams(navigationBarLp);
        // 返回按钮
        RelativeLayout backLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams backLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayout.setLayoutParams(backLayoutLp);
        // Clicks arrive on the UI thread, so runOnUiThread inside removeWindow runs the removal at
        // once, and the panel is gone before onOpened is called.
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
        RelativeLayout.LayoutParams backImageLp = new RelativeLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity, 22),
                PurchaseUtils.getPXWidth(mActivity, 32));
        backImageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backImage.setLayoutParams(backImageLp);
        backImage
                .setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back"));
        // Without this id, the RIGHT_OF rule on backText would have no anchor to place the text
        // after the arrow.
        backImage.setId(BACK_IMAGE_ID);

        TextView backText = new TextView(mActivity);
        RelativeLayout.LayoutParams backTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        backTextLp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
        backTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity, 16), 0, 0, 0);
        backText.setLayoutParams(backTextLp);
        backText.setText(PurchaseUtils.getWords("back_to_upper"));
        backText.setTextColor(Color.rgb(149, 149, 149));
        backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));

        backLayout.addView(backImage);
        backLayout.addView(backText);

        TextView selectPMText = new TextView(mActivity);
        RelativeLayout.LayoutParams selectPMTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The title is centered across the whole bar, independent of where the back control sits
        // on the left.
        selectPMTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        selectPMText.setLayoutParams(selectPMTextLp);
        selectPMText.setText(PurchaseUtils.getWords("recharge_tip"));
        selectPMText.setTextColor(Color.rgb(27, 27, 27));
        selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));

        navigationBar.addView(backLayout);
        navigationBar.addView(selectPMText);

        TextView text1 = new TextView(mActivity);
        LinearLayout.LayoutParams text1Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        text1Lp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 95), PurchaseUtils.getPXHeight(mActivity, 75), 0);
        text1.setLayoutParams(text1Lp);
        // The "*****" marker in the localized text is replaced by platformData, e.g. "EXAMPLE".
        text1.setText(PurchaseUtils.getWords("recharge_tip_content1").replace("*****", platformData));
        text1.setTextColor(Color.rgb(67, 67, 67));
        text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));

        TextView text2 = new TextView(mActivity);
        LinearLayout.LayoutParams text2Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The bottom margin here sets the gap between the last text and the panel's lower edge.
        text2Lp.setMargins(PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 59), PurchaseUtils.getPXHeight(mActivity, 75), PurchaseUtils.getPXWidth(mActivity, 55));
        text2.setLayoutParams(text2Lp);
        text2.setText(PurchaseUtils.getWords("recharge_tip_content2"));
        text2.setTextColor(Color.rgb(67, 67, 67));
        text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, PurchaseUtils.getPXWidth(mActivity, 45));

        mainLayout.addView(navigationBar);
        mainLayout.addView(text1);
        mainLayout.addView(text2);

        // Storing the tree makes every later createWindow call return this same instance rather
        // than building a new one.
        mWindow = mainLayout;

        return mWindow;
    }

    /**
     * Posts the removal to the UI thread, so callers on any thread can use it. mWindow is kept
     * rather than cleared, so showWindow can add the same tree again later.
     */
    public void removeWindow() {
        if(mWindow != null && mActivity != null){
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mActivity.getWindowManager().removeView(mWindow);   
                }
            });
        }
    }
}
