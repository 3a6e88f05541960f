/*
 * Helpers shared by the SDK: per-language UI words chosen through Constant.language, dp-to-pixel
 * sizing, a loading dialog built in code, a Google Play purchase entry that fills a PayOrder and
 * hands it to DoPurchase, and the blocking form POST behind platform requests. The word tables are
 * filled once by the static initializer and afterwards only read. createLoadingDialog sizes
 * everything with dip2px and takes its icon from XinydPictureUtils, and makeRequest holds the
 * calling thread for the whole round trip.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.request.DoPurchase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class XinydUtils {
    private static final String TAG = "Xinyd";

    /** The SDK's own words, by language, then key. */
    private static final HashMap<String, HashMap<String, String>> words = new HashMap<>();

    static {
        // Each table carries the same five keys, because a key missing from the chosen table comes
        // back as the key itself, never as its English word.
        HashMap<String, String> zh_TW = new HashMap<>();
        zh_TW.put("loading", "載入中…");
        zh_TW.put("networkError", "網路異常，請稍後再試");
        zh_TW.put("ok", "確定");
        zh_TW.put("getpackagefailed", "獲取遊戲資訊失敗");
        zh_TW.put("Stored value failure", "儲值失敗");
        // The map keys must match Constant.language exactly: any other value, such as "en_US" or
        // null, finds no table and falls back to en_EN.
        words.put("zh_TW", zh_TW);
        HashMap<String, String> zh_CN = new HashMap<>();
        zh_CN.put("loading", "加载中…");
        zh_CN.put("networkError", "网络异常，请稍后再试");
        zh_CN.put("ok", "确定");
        zh_CN.put("getpackagefailed", "获取游戏信息失败");
        zh_CN.put("Stored value failure", "储值失败");
        words.put("zh_CN", zh_CN);
        HashMap<String, String> en_EN = new HashMap<>();
        en_EN.put("loading", "Loading…");
        en_EN.put("networkError", "Network error, please try again later");
        en_EN.put("ok", "OK");
        en_EN.put("getpackagefailed", "Failed to get the game's information");
        en_EN.put("Stored value failure", "Payment failed");
        words.put("en_EN", en_EN);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 32 dp
        // at density 1.33 gives 42.56 + 0.5 = 43.06, so 43 where a plain cast gives 42.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The word for key in Constant.language; English where the language has no table, the key
     * itself where no table has it.
     */
    public static String getWords(String key) {
        HashMap<String, String> table = words.get(Constant.language);
        if (table == null) {
            table = words.get("en_EN");
        }
        String word = table.get(key);
        return word == null ? key : word;
    }

    /**
     * A dialog that can't be cancelled, showing the named drawable beside the message. The caller
     * shows and dismisses it.
     */
    public static Dialog createLoadingDialog(Activity activity, String msg, String drawableName) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dip2px(activity, 20), dip2px(activity, 15), dip2px(activity, 20), dip2px(activity, 15));
        layout.setBackgroundColor(Color.WHITE);
        ImageView image = new ImageView(activity);
        // The icon is looked up by name in the resource package held in Constant, which need not
        // be the activity's own package.
        image.setImageDrawable(XinydPictureUtils.getDrawableFromResource(activity, drawableName));
        layout.addView(image, new LinearLayout.LayoutParams(dip2px(activity, 32), dip2px(activity, 32)));
        TextView text = new TextView(activity);
        text.setText(msg);
        text.setTextColor(Color.rgb(49, 49, 49));
        text.setPadding(dip2px(activity, 10), 0, 0, 0);
        layout.addView(text);
        Dialog dialog = new Dialog(activity);
        // Android refuses a window feature requested after content is set, so this must stay
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The game's Google Play purchase of a package: the extra goes with the platform's order, which
     * DoPurchase makes before Play Billing takes over.
     */
    public static void doGooglePurchase(Activity activity, String channelID, String serverID, String payAmount, String packageID,
                                        String extra, String payMethodData) {
        // The extra goes into a shared static rather than onto the PayOrder, so a second call
        // replaces the value the first one left.
        Constant.purchaseExtra = extra;
        PayOrder order = new PayOrder();
        order.setServerId(serverID);
        order.setGiftbagId(packageID);
        order.setPayAmount(payAmount);
        order.setPayMethodData(payMethodData);
        DoPurchase.doGooglePurchase(order);
    }

    /**
     * Every platform request: a form POST of params to url + requestName; the answer's body is
     * returned as text (JSON). Runs on the caller's thread, so never on the UI thread.
     */
    public static String makeRequest(String url, Map<String, String> params, String requestName) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs are joined with '&' in the map's iteration order, with keys and values URL-encoded
        // as UTF-8, and a null value is sent empty: {a=1, b=null} gives "a=1&b=".
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        // The name is appended directly, so url must end with '/' for the path to come out right.
        HttpURLConnection conn = (HttpURLConnection) new URL(url + requestName).openConnection();
        // A connect taking over 10 s, or a single read over 20 s, throws SocketTimeoutException,
        // an IOException, to the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Closing the output stream completes the request body before the answer is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For an HTTP error status getInputStream throws instead, so error bodies are never
        // returned and the caller gets an IOException.
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                body.write(buffer, 0, length);
            }
        }
        // The bytes are collected first and decoded once, so a multi-byte character split across
        // two 4 KB reads still decodes correctly.
        return body.toString("UTF-8");
    }
}
