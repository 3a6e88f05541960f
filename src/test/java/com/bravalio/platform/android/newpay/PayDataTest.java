/*
 * Checks the purchase data the pay windows read after login, through the static state held in
 * PurchaseConstant: the catalogue of groups and methods, region names, virtual balances, icon
 * downloads, the gear filter, amount arithmetic, and order creation and status queries at the test
 * server. Each test first calls startGameAndLogin, which fills that state, and then reads it or
 * passes it to PurchaseUtils, PayGroupUtils and PurchaseRequest. The gear test overwrites
 * defaultPayArea, so its later calls filter against the new area. The two helpers find a method by
 * its unique id and reduce a group list to its codes.
 */
package com.bravalio.platform.android.newpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.PlatformTestBase;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PayGroupUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The pay data the pay windows rest on: catalogue, balance, gear picking, orders. */
@RunWith(RobolectricTestRunner.class)
public class PayDataTest extends PlatformTestBase {

    /**
     * Scans allPayGroups group by group and returns the first method whose unique id matches. An
     * id found nowhere fails the test with an AssertionError instead of returning null.
     */
    private static PayMethod method(String paymentUniqueId) {
        for (PayGroup group : PurchaseConstant.allPayGroups) {
            for (PayMethod method : group.getMethods()) {
                if (method.getPaymentUniqueId().equals(paymentUniqueId)) return method;
            }
        }
        throw new AssertionError("no method " + paymentUniqueId);
    }

    /**
     * Keeps the groups' order, so the result can be checked with contains and size.
     */
    private static List<String> codes(List<PayGroup> groups) {
        List<String> codes = new ArrayList<>();
        for (PayGroup group : groups) codes.add(group.getGroupCode());
        return codes;
    }

    @Test
    public void catalogueAndBalanceLoadAfterLogin() {
        startGameAndLogin();
        // After login the server's catalogue gives 15 groups and two regions. The default area is
        // the Taiwan name, and the HK key maps to the Hong Kong name.
        assertEquals(15, PurchaseConstant.allPayGroups.size());
        assertEquals("台灣", PurchaseConstant.defaultPayArea);
        assertEquals("香港", PurchaseConstant.allPayRegionsMap.get("HK"));
        assertEquals(2, PurchaseConstant.allPayRegionsList.size());
        PayMethod myCard = method("1");
        assertEquals("card", myCard.getTriggerMode());
        assertEquals("台灣", myCard.getPayRegions().get(0).getRegionName());
        assertEquals(4, myCard.getGearInfoList().size());
        // Method 6 carries fixed amounts; its first fixed-amount entry lists four amounts.
        assertEquals(4, method("6").getFixedAmountList().get(0).getAmountList().size());
        // Group 13 holds two methods, the kind of multi-method row the portrait tests scroll to.
        assertEquals(2, PurchaseConstant.allPayGroups.get(13).getMethods().size());
        // Balances are keyed by currency id. Currency "1" holds 50, which the need-amount test
        // subtracts.
        assertEquals("50", PurchaseConstant.allVirBalance.get("1").getCurrencyList().get(0).getCurrencyCount());
        File icon = new File(game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pay/image/mycard_ingame.png");
        // The icon downloads in the background after login, so the test polls for the file instead
        // of checking once.
        waitFor(icon::exists);
    }

    @Test
    public void anIconLeftEmptyByAFailedWriteIsWrittenAtTheNextDownload() throws Exception {
        startGameAndLogin();
        // Lets the first download finish so that it cannot rewrite the file after it is emptied
        // below.
        waitForIcons();
        File icon = new File(game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pay/image/mycard_ingame.png");
        // Opening and closing a FileOutputStream truncates the icon to zero bytes, as a failed
        // write would leave it.
        new java.io.FileOutputStream(icon).close();
        // The download must write the file again when it exists but is empty; only a length above
        // zero ends the wait.
        PurchaseUtils.downloadPayIcon("mycard_ingame");
        waitFor(() -> icon.length() > 0);
    }

    @Test
    public void groupsByGearMatchThePriceTheRegionAndTheDefaults() {
        startGameAndLogin();
        // "4.990" still matches the 4.99 gear. With Taiwan as the area, 10 of the 15 shown groups
        // remain: mycard is in and alipay is out.
        PayGroupUtils.getPayGroupsByGear("4.990");
        assertEquals(15, PurchaseConstant.showPayGroups.size());
        List<String> tw = codes(PurchaseConstant.showPayGroupsByRegion);
        assertTrue(tw.contains("mycard_ingame"));
        assertFalse(tw.contains("alipay"));
        assertEquals(10, tw.size());
        List<String> defaults = new ArrayList<>();
        for (PayMethod m : PurchaseConstant.defaultPayMethods) defaults.add(m.getPaymentUniqueId());
        // The defaults come back as ids 1, 3 and 9, in that order.
        assertEquals(List.of("1", "3", "9"), defaults);

        // Setting the area to the "all" word removes the region filter, so all 15 groups show by
        // region.
        PurchaseConstant.defaultPayArea = PurchaseUtils.getWords("all");
        PayGroupUtils.getPayGroupsByGear("4.99");
        assertEquals(15, PurchaseConstant.showPayGroupsByRegion.size());

        // A price with no matching gear leaves both the shown groups and the defaults empty rather
        // than keeping the earlier lists.
        PayGroupUtils.getPayGroupsByGear("1.99");
        assertTrue(PurchaseConstant.showPayGroups.isEmpty());
        assertTrue(PurchaseConstant.defaultPayMethods.isEmpty());
    }

    @Test
    public void needAmountAndVirtualAmountUseTheBalanceOfTheOrdersCurrency() {
        startGameAndLogin();
        PayOrder order = new PayOrder();
        order.setPayMethod(method("1"));
        order.setCurrencyId("1");
        order.setPayAmount("150");
        // Worked case: pay amount 150 less the balance of 50 in currency 1 gives "100.0". The
        // decimal comes from the need-amount arithmetic, while the virtual amount "50" is returned
        // as stored.
        assertEquals("100.0", PurchaseUtils.calculateNeedAmount(order));
        assertEquals("50", PurchaseUtils.getVirtualAmount(order));
        order.setPayAmount("30");
        // 30 is below the balance of 50, so the need amount is "0" rather than negative.
        assertEquals("0", PurchaseUtils.calculateNeedAmount(order));
        order.setCurrencyId("2");
        // Currency 2 has no balance here (its virtual amount is "0"), so the whole 30 is needed.
        assertEquals("30", PurchaseUtils.calculateNeedAmount(order));
        assertEquals("0", PurchaseUtils.getVirtualAmount(order));
        order.setPayMethod(method("3"));
        // With method 3 and currency 2, the need amount stays 30.
        assertEquals("30", PurchaseUtils.calculateNeedAmount(order));
    }

    @Test
    public void orderIsCreatedAndCheckedAtThePlatformAndStaysUnpaid() throws Exception {
        startGameAndLogin();
        PayOrder order = new PayOrder();
        order.setPayMethod(method("3"));
        order.setCurrencyId("1");
        order.setPayAmount("150");
        order.setGiftbagId("88");
        // initialPayOrder answers through a callback. The one-element array lets the lambda store
        // the answer, and the test polls it for non-null.
        String[] answer = new String[1];
        PurchaseRequest.initialPayOrder(order, res -> answer[0] = res);
        waitFor(() -> answer[0] != null);
        JSONObject data = new JSONObject(answer[0]).getJSONObject("data");
        String orderSn = data.getString("order_sn");
        // The web pay url returned in the answer ends with the same order serial.
        assertTrue(data.getString("url").endsWith("web_pay?order_sn=" + orderSn));

        // queryOrderStatus returns its answer directly. A new order reports error_code 0 and
        // order_status false, meaning unpaid, and an unknown serial gets error_code 4.
        JSONObject status = new JSONObject(PurchaseRequest.queryOrderStatus(orderSn));
        assertEquals(0, status.getInt("error_code"));
        assertFalse(status.getJSONObject("data").getBoolean("order_status"));
        assertEquals(4, new JSONObject(PurchaseRequest.queryOrderStatus("SN-unknown")).getInt("error_code"));

        // With the current user replaced, the same order is refused with error_code 2.
        Constant.CURRENT_USER = new com.bravalio.platform.android.model.XinydUser("12345", 0, "nobody");
        // Clears the answer slot so the wait below ends only on the second answer.
        answer[0] = null;
        PurchaseRequest.initialPayOrder(order, res -> answer[0] = res);
        waitFor(() -> answer[0] != null);
        assertEquals(2, new JSONObject(answer[0]).getInt("error_code"));
    }
}
