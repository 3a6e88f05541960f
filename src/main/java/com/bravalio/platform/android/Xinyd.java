package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Configuration;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.login.LoginView;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.newpay.horizontal.HorizontalPayWindow;
import com.bravalio.platform.android.newpay.request.DoPurchase;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.purchase.NaverPurchaseFragment;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.weixin.WeixinFunction;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's public entry points, called by the game.
 */
public class Xinyd {

    /** The settings file shipped in the app's assets. */
    static final String SETTINGS_FILE = "xinyd.properties";

    /** The class of the channel store that takes the payments in "cn_channel" mode (a setting). */
    static String channelStore = "";

    /**
     * Called from the Application's onCreate: reads the settings file into Constant.
     */
    public static void xinydOnApplicationCreate(Application application) {
        Constant.packageName = application.getPackageName();
        Constant.resPackageName = application.getPackageName();
        Properties settings = new Properties();
        try (InputStream in = application.getAssets().open(SETTINGS_FILE)) {
            settings.load(in);
        } catch (IOException e) {
            XinydUtils.logE("no settings: " + e.getMessage());
        }
        Constant.platformURL = settings.getProperty("platform_url", Constant.platformURL);
        Constant.payURL = settings.getProperty("pay_url", Constant.payURL);
        Constant.channel = settings.getProperty("channel", Constant.channel);
        Constant.channelID = Integer.parseInt(settings.getProperty("channel_id", "0"));
        Constant.mode = settings.getProperty("mode", Constant.mode);
        Constant.language = settings.getProperty("language", Constant.language);
        Constant.naverBase64PublicKey = settings.getProperty("naver_public_key", Constant.naverBase64PublicKey);
        channelStore = settings.getProperty("channel_store", channelStore);
        WeixinFunction.APP_ID = settings.getProperty("weixin_app_id", WeixinFunction.APP_ID);
    }

    /**
     * The SDK's start-up, called by the game from its activity: asks the platform for the game's
     * package info on a worker thread; when it comes, start-up has finished and login and
     * purchases may go on.
     */
    public static void startUp(final Activity activity) {
        Constant.activity = activity;
        Constant.purchaseActivity = activity;
        DoPurchase.initWXPay();
        if (Constant.mode.equals("cn_channel")) {
            try {
                Constant.CURRENT_CNCHANNEL = (Constant.CNChannel) Class.forName(channelStore).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                XinydUtils.logE("no channel store: " + e);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("package_name", Constant.packageName);
                params.put("channel", Constant.channel);
                params.put("sdk_id", String.valueOf(Constant.channelID));
                try {
                    JSONObject json = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, "get_game_package_info"));
                    if (json.optInt("error_code", -1) == 0) {
                        Constant.isGetGamePackageInfoFinished = true;
                        Constant.isStartUpFinished = true;
                        return;
                    }
                } catch (Exception e) {
                    XinydUtils.logE("start-up failed: " + e);
                }
                XinydToastUtil.showMessage(activity, XinydUtils.getWords("getpackagefailed"));
            }
        }).start();
    }

    /**
     * Shows the login view once start-up has finished; a waiting dialog shows until then.
     */
    public static void login(XydLoginListener listener, boolean isLandscape) {
        Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
        waitingDialog.show();
        new LoginWaitThread(waitingDialog, listener, isLandscape).start();
    }

    /**
     * The game's store purchase: a waiting dialog until start-up has finished, then the Google
     * Play purchase of the package.
     */
    public static void purchase(String channelId, String serverId, String payAmount, String packageId, String extra, String payMethodData) {
        Dialog waitingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
        waitingDialog.show();
        new PurchaseWaitThread(waitingDialog, Constant.activity, channelId, serverId, payAmount, packageId, extra, payMethodData).start();
    }

    /**
     * The game's Naver purchase: the goods list over the game's activity.
     */
    public static void showNaverPurchase(ArrayList<Goods> goodsList, String tips) {
        try {
            Constant.purchaseActivity.getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NaverPurchaseFragment(goodsList, tips))
                    .addToBackStack(null).commit();
        } catch (ClassNotFoundException e) {
            XinydUtils.logE("no Naver in-app purchase SDK: " + e);
        }
    }

    static void showLoginView(XydLoginListener listener, boolean isLandscape) throws XinydLoginException {
        if (Constant.activity == null) {
            throw new XinydLoginException("the SDK is not started");
        }
        new LoginView(Constant.activity, listener, isLandscape).showWindow();
    }

    /**
     * The game's "buy this gift bag" call: opens the pay window over the game, landscape or
     * portrait as the game is shown. The listener is told when the window closes.
     */
    public static void showPayView(String serverId, String giftbagId, String giftbagName, String defaultPrice,
                                   String googleCurrency, String googlePrice, OnClosePayViewListener listener) {
        Constant.onClosePayViewListener = listener;
        if (Constant.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            new HorizontalPayWindow(Constant.activity, serverId, giftbagId, giftbagName, defaultPrice, false, googleCurrency, googlePrice).showWindow(true);
        } else {
            new VerticalPayWindow(Constant.activity, serverId, giftbagId, giftbagName, defaultPrice, googleCurrency, googlePrice).showWindow();
        }
    }

    /**
     * Told when an account has signed in.
     */
    public interface XydLoginListener {
        void onLoginSuccess(XinydUser user);
    }

    /**
     * Told when the pay window closes.
     */
    public interface OnClosePayViewListener {
        void onClosed();
    }
}
