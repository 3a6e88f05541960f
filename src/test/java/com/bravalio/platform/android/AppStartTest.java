/*
 * Robolectric tests of app start: one checks that the application class copies the app's settings
 * into Constant's statics. The other sends a purchase through XinydTracking and reads the event
 * AppsFlyer sent back out of ShadowLog.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.lanbenia.throne.MyApplication;
import com.lanbenia.whisper.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J1 app start and J5 tracking. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationReadsTheSettingsIntoConstant() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("http://127.0.0.1:8090/platform/", Constant.platformURL);
        assertEquals("http://127.0.0.1:8090/pay/", Constant.payURL);
        assertEquals("tw_google", Constant.channel);
        assertEquals(1, Constant.channelID);
        assertEquals("com.lanbenia.whisper", Constant.packageName);
    }

    @Test
    public void trackingReachesAppsFlyerWithTheMethodsMap() throws Exception {
        // The tracking call runs with a real activity in Constant.activity, as it would after the
        // game has started.
        Constant.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The debug log makes AppsFlyer write each sent event to the log, which is the only place
        // this test can see it.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // Clearing the log first means a "data: " line from an earlier event cannot be picked up.
        ShadowLog.clear();
        XinydTracking.purchaseTracking("4.99", "gift", "bag_1", "u42");
        String sent = null;
        // Polls up to 100 times at 50 ms, about 5 s, since the event is sent off the test thread.
        // The last matching line wins, and if none appears sent stays null and the substring below
        // fails the test.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith("data: ")) sent = item.msg;
            }
        }
        // substring(6) strips the six-character "data: " prefix.
        JSONObject data = new JSONObject(sent.substring(6));
        assertEquals("af_purchase", data.getString("eventName"));
        JSONObject values = new JSONObject(data.getString("eventValue"));
        assertEquals("4.99", values.getString("af_revenue"));
        assertEquals("USD", values.getString("af_currency"));
        assertEquals("gift", values.getString("af_content_type"));
        assertEquals("bag_1", values.getString("af_content_id"));
        assertEquals("u42", values.getString("af_param_1"));
        // The tenth custom parameter carries Constant.channel, the same value the first test
        // checks.
        assertEquals("tw_google", values.getString("af_param_10"));
    }
}
