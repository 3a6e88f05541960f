/*
 * Checks the payment paths that leave the pay window for a store or an outside app. Google Play
 * starts from the game's store button; Google Pay, Alipay and WeChat Pay are picked from the
 * portrait window's more-methods list in Hong Kong; and channel mode hands the payment to a
 * channel store. payInHongKong repeats the portrait steps and stops at the recharge tap, so each
 * test waits for its own outcome: an order field, a started activity or a toast. Results are read
 * from the test server's orders map and from Robolectric's shadows of toasts and started
 * activities.
 */
package com.bravalio.platform.android.newpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.PlatformTestBase;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.lanbenia.whisper.channel.ChannelStore;
import com.lanbenia.whisper.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J9 Google Play, J10 Google Pay, J11 Alipay, J12 WeChat Pay, J14 channel pay. */
@RunWith(RobolectricTestRunner.class)
public class StorePayTest extends PlatformTestBase {

    /**
     * Takes the order with the greatest serial in string order as the latest, or null when none
     * exists.
     */
    private JSONObject lastOrder() {
        return server.orders.values().stream().max((a, b) -> a.optString("order_sn").compareTo(b.optString("order_sn"))).orElse(null);
    }

    /** The portrait window, the method picked from more methods in Hong Kong, then paid. */
    private void payInHongKong(String methodName) {
        startGameAndLogin();
        click(game.findViewById(android.R.id.content), "Buy gift bag");
        waitFor(() -> !withText(topWindow(), PurchaseUtils.getWords("recharge")).isEmpty());
        View window = topWindow();
        click(window, PurchaseUtils.getWords("more"));
        waitFor(() -> topWindow() != window);
        click(topWindow(), "台灣");
        click(topWindow(), "香港");
        click(topWindow(), methodName);
        waitFor(() -> topWindow() == window && PurchaseConstant.defaultPayMethods.get(0).getMethodName().equals(methodName));
        // Only taps recharge; the caller waits for the outcome.
        click(window, PurchaseUtils.getWords("recharge"));
    }

    @Test
    public void googlePlayPurchaseWaitsForStartUpThenOrdersAndTellsBillingIsUnavailable() {
        startGameAndLogin();
        click(game.findViewById(android.R.id.content), "Buy in store");
        // The wait ends on a failure toast, and by then the order has been sent, since the
        // assertions below read it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("儲值失敗"));
        JSONObject order = lastOrder();
        assertEquals("google", order.optString("platform_type"));
        assertEquals("88", order.optString("giftbag_id"));
        // The order's extra_data contains "r1", and its pay_user_id is the logged-in user's id.
        assertTrue(order.optString("extra_data").contains("r1"));
        assertEquals(Constant.CURRENT_USER.getUserId(), order.optString("pay_user_id"));
    }

    @Test
    public void googlePayOpensTheOrdersPage() {
        payInHongKong("Google Pay");
        // Robolectric records the browser intent without running it. peek waits without taking the
        // intent, and getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The page opened is the Google Pay url for the latest order's serial.
        assertTrue(view.getDataString().endsWith("google_pay?order_sn=" + lastOrder().optString("order_sn")));
    }

    @Test
    public void alipayOrderGoesToAlipay() {
        payInHongKong("Alipay");
        // Only an order recorded with trigger_mode "alipay" ends the wait.
        waitFor(() -> lastOrder() != null && "alipay".equals(lastOrder().optString("trigger_mode")));
    }

    @Test
    public void wechatNeedsTheAppAndItsPayAnswerHasTheOrderCheckedPaid() throws Exception {
        // The server is swapped for LandscapePayTest's PaidPlatformServer before login; the
        // success window below depends on the status it answers for the order.
        server.stop();
        server = new LandscapePayTest.PaidPlatformServer();
        server.start();
        payInHongKong("WeChat Pay");
        // Without the WeChat app installed, the pay tap ends in the install toast, so the test
        // delivers WeChat's answer itself.
        waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The answer is matched to the order serial held in WxOrderId.
        Constant.WxOrderId = "SN00000001";
        PayResp resp = new PayResp();
        // errCode 0 is WeChat's success code.
        resp.errCode = 0;
        resp.prepayId = "wxSN1";
        Bundle answer = new Bundle();
        // toBundle writes the response into the extras the entry activity reads.
        resp.toBundle(answer);
        // The answer as WeChat sends it: its token, the message and the message's checksum
        Intent intent = new Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "weixin://pay").putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://pay", 0x27000D00, "com.tencent.mm"));
        // setup runs the activity through create, start and resume, so the intent is handled at
        // once.
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        waitFor(() -> !windows().isEmpty() && !withText(topWindow(), "成功購買Gold pack，請注意查收").isEmpty());
    }

    @Test
    @Config(qualifiers = "w820dp-h480dp-land")
    public void channelModePaysAtTheChannelStore() {
        // Constant.mode is static, and the finally block sets it back to "normal" even when an
        // assertion fails.
        Constant.mode = "cn_channel";
        try {
            startGameAndLogin();
            // In channel mode, login sets a ChannelStore as the current channel.
            assertTrue(Constant.CURRENT_CNCHANNEL instanceof ChannelStore);
            click(game.findViewById(android.R.id.content), "Buy gift bag");
            waitFor(() -> !windows().isEmpty());
            View window = topWindow();
            // The landscape qualifiers give the landscape pay window, where pickGroup selects the
            // xiaomi group.
            LandscapePayTest.pickGroup(window, "xiaomi");
            click(window, PurchaseUtils.getWords("recharge"));
            // The channel store's not-completed toast ends the test.
            waitFor(() -> "Channel store: payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constant.mode = "normal";
        }
    }
}
