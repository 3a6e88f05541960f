package com.bravalio.platform.android;

import android.app.Activity;

import com.bravalio.platform.android.model.XinydUser;

/**
 * Process-wide SDK state. The settings are read into it by Xinyd.xinydOnApplicationCreate; the
 * flags and the current user are set as start-up and login go.
 */
public class Constant {
    public static Activity activity;
    public static Activity purchaseActivity;

    public static String resPackageName = "";
    public static String packageName = "";
    public static String channel = "";
    public static int channelID = 0;
    public static String language = "zh_TW";
    public static String mode = "";
    public static String platformURL = "";
    public static String payURL = "";
    public static String naverBase64PublicKey = "";
    public static String purchaseExtra = "";
    public static String WxOrderId = "";

    public static boolean isNewPay = false;
    public static boolean isStartUpFinished = false;
    public static boolean isGetGamePackageInfoFinished = false;

    public static XinydUser CURRENT_USER;
    public static Xinyd.OnClosePayViewListener onClosePayViewListener;
    public static CNChannel CURRENT_CNCHANNEL;

    /**
     * A channel store that takes the payments in "cn_channel" mode.
     */
    public interface CNChannel {
        void pay(Activity activity, String serverId, String payAmount, String giftbagId, String payMethodData);
    }
}
