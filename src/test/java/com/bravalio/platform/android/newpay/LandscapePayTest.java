/*
 * Robolectric tests of the landscape pay window on a wide landscape screen. Each test logs in
 * through PlatformTestBase, opens the window from the game's button and drives it by the texts it
 * shows. It then checks the orders, invoices and database rows that the local platform server and
 * the app recorded. Helpers find views by type or collect visible input fields, pick a pay group
 * by its index in PurchaseConstant.showPayGroupsByRegion, and take the newest order by order
 * number. Two server variants are used: one that reports every order as paid, and one built from a
 * catalogue edited to give users a balance and one method a bonus.
 */
package com.bravalio.platform.android.newpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.PlatformTestBase;
import com.bravalio.platform.android.newpay.horizontal.PayActivity;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.lanbenia.whisper.server.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** J6, J8, J13: the landscape pay window over the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h480dp-land")
public class LandscapePayTest extends PlatformTestBase {

    /** The platform stand-in, set to paid by the test: every order it is asked about is paid. */
    static class PaidPlatformServer extends PlatformServer {
        /**
         * Only the status handler is replaced. Its answer also carries a zero virtual amount and
         * the gift bag name, which the paid-result message then shows.
         */
        PaidPlatformServer() throws Exception {
            handlers.put("query_order_status", params -> ok(new JSONObject().put("order_status", true)
                    .put("virtual_amount", "0").put("giftbag_name", "Gold pack")));
        }
    }

    /** The platform stand-in whose users hold 200 TWD for MyCard and MOL card, and whose web ATM gives a 25% bonus. */
    private void startRichPlatform() throws Exception {
        // The catalogue path is relative to the working directory, so the tests must run from the
        // module root.
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Path.of("stubs/data/pay_catalogue.json")), StandardCharsets.UTF_8));
        JSONArray twd = new JSONArray().put(new JSONObject().put("currency_id", "1").put("currency_name", "TWD").put("currency_count", "200"));
        // The same 200 TWD balance is placed under both keys, so the two card groups named above
        // each find a balance.
        catalogue.put("virtual_balances", new JSONObject().put("1", twd).put("7", twd));
        // This bonus rate reaches the bonus test as 60 × 0.25 = 15 gems once web_atm is picked.
        catalogue.getJSONArray("pay_groups").getJSONObject(1).getJSONArray("methods").getJSONObject(0).put("rebate_rate", 0.25);
        Path file = Files.createTempFile("catalogue", ".json");
        Files.write(file, catalogue.toString().getBytes(StandardCharsets.UTF_8));
        // The base class's server is stopped before the new one starts, and the field is
        // reassigned so the @After method stops the new one.
        server.stop();
        server = new PlatformServer(file);
        server.start();
    }

    /**
     * Logs in with quick login, taps the game's buy button and returns the pay window as the
     * newest SDK window.
     */
    private View openWindow() {
        startGameAndLogin();
        click(game.findViewById(android.R.id.content), "Buy gift bag");
        waitFor(() -> !windows().isEmpty());
        return topWindow();
    }

    /**
     * Depth-first in child order, starting with root itself. It returns the first match, or null
     * if none is found, and unlike inputs it does not skip invisible views.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<EditText> inputs(View root) {
        List<EditText> found = new ArrayList<>();
        collectInputs(root, found);
        return found;
    }

    /**
     * Invisible subtrees are skipped and fields are collected in layout order, so index 0 is the
     * first visible field.
     */
    private static void collectInputs(View view, List<EditText> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectInputs(((ViewGroup) view).getChildAt(i), found);
    }

    /** Picks the pay group in the window's list, as a tap on its row does. */
    static void pickGroup(View window, String groupCode) {
        ListView list = find(window, ListView.class);
        for (int i = 0; i < PurchaseConstant.showPayGroupsByRegion.size(); i++) {
            if (PurchaseConstant.showPayGroupsByRegion.get(i).getGroupCode().equals(groupCode)) {
                // The list's listener gets the index into showPayGroupsByRegion, so that list must
                // match the adapter's order. A group not shown in the current region fails with an
                // AssertionError.
                list.performItemClick(null, i, i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no group " + groupCode);
    }

    private JSONObject lastOrder() {
        JSONObject last = null;
        for (JSONObject order : server.orders.values()) {
            // Order numbers are compared as strings, which puts them in issue order only while
            // they have equal width, as "SN00000002" > "SN00000001". The result is null when no
            // order exists.
            if (last == null || order.optString("order_sn").compareTo(last.optString("order_sn")) > 0) last = order;
        }
        return last;
    }

    /**
     * Prints the visible view tree, one indented line per view with any TextView's text.
     */
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println(indent + v.getClass().getSimpleName() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void windowShowsTheCatalogueRegionsAndCloseTellsTheGame() {
        View window = openWindow();
        // The default region shows a card group and the gift bag name, but not a group outside
        // that region.
        assertEquals(1, withText(window, "MyCard").size());
        assertEquals(1, withText(window, "Gold pack").size());
        assertTrue(withText(window, "Alipay").isEmpty());
        // The region picker opens as a new window, so the choice is tapped in the top window.
        click(window, "台灣");
        click(topWindow(), "香港");
        waitFor(() -> true);
        // After the region change, each group shown has a first method that lists HK.
        for (PayGroup group : PurchaseConstant.showPayGroupsByRegion) {
            assertTrue(group.getMethods().get(0).getPayRegions().stream().anyMatch(r -> r.getRegionCode().equals("HK")));
        }
        // Sorted by the groups' order in that region
        assertEquals("xiaomi", PurchaseConstant.showPayGroupsByRegion.get(0).getGroupCode());
        // The close button is the window's first ImageButton.
        find(window, android.widget.ImageButton.class).performClick();
        waitFor(() -> windows().isEmpty());
        assertEquals(1, withText(game.findViewById(android.R.id.content), "Pay window closed").size());
    }

    @Test
    public void webPayShowsThePageAndBackFindsTheOrderUnpaid() {
        View window = openWindow();
        pickGroup(window, "web_atm");
        click(window, PurchaseUtils.getWords("recharge"));
        // Paying opens a new top window that holds a WebView.
        waitFor(() -> topWindow() != window && find(topWindow(), WebView.class) != null);
        JSONObject order = lastOrder();
        assertEquals("web_atm", order.optString("method_code"));
        // The order carries the 150 default price, not an amount entered by the player.
        assertEquals("150", order.optString("pay_amount"));
        assertTrue(shadowOf(find(topWindow(), WebView.class)).getLastLoadedUrl().endsWith("web_pay?order_sn=" + order.optString("order_sn")));
        click(topWindow(), PurchaseUtils.getWords("back_to_upper"));
        // Going back starts the order-status check. The server never reports the order as paid, so
        // the check ends with the failed toast, given 15 s instead of the usual 10.
        waitFor(() -> PurchaseUtils.getWords("search_recharge_failed").equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    @Test
    public void webPayPaidShowsThePaidResult() throws Exception {
        server.stop();
        // The paid server must be in place before login, since everything after it talks to this
        // server.
        server = new PaidPlatformServer();
        server.start();
        View window = openWindow();
        pickGroup(window, "mol_point");
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> topWindow() != window && find(topWindow(), WebView.class) != null);
        assertEquals("mol_point", lastOrder().optString("method_code"));
        click(topWindow(), PurchaseUtils.getWords("back_to_upper"));
        waitFor(() -> topWindow() != window && !withText(topWindow(), PurchaseUtils.getWords("pay_result_tip")).isEmpty());
        assertEquals(1, withText(topWindow(), "成功購買Gold pack，請注意查收").size());
    }

    @Test
    public void postedWebPayPostsThePayInfos() {
        View window = openWindow();
        pickGroup(window, "paypal");
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> topWindow() != window && find(topWindow(), WebView.class) != null);
        // This group's catalogue entry has its orders posted with url_post.
        assertEquals("url_post", lastOrder().optString("trigger_mode"));
    }

    @Test
    public void fixedAmountMolAndCombinePanelsPayThroughToTheirOrders() {
        View window = openWindow();
        pickGroup(window, "paysafecard");
        // This panel takes fixed amounts, so one is chosen by its label before paying.
        click(window, "300 TWD");
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> lastOrder() != null && lastOrder().optString("pay_amount").equals("300"));
        assertEquals("paysafecard", lastOrder().optString("method_code"));
        pickGroup(window, "mol_point");
        assertEquals(1, withText(window, PurchaseUtils.getWords("mol_tip")).size());
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> lastOrder().optString("method_code").equals("mol_point"));
        pickGroup(window, "mycard");
        click(window, PurchaseUtils.getWords("recharge"));
        // This group's orders go out under a different method code from the group's own.
        waitFor(() -> lastOrder().optString("method_code").equals("mycard_billing"));
    }

    @Test
    public void cardFieldsAreRequiredAndARefusedCardShowsTheMessage() {
        View window = openWindow();
        // An empty card number is caught with a toast before any order is made.
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> true);
        assertEquals(PurchaseUtils.getWords("my_card_number_not_empty"), ShadowToast.getTextOfLatestToast());
        List<EditText> fields = inputs(window);
        fields.get(0).setText("MC123456");
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> true);
        assertEquals(PurchaseUtils.getWords("my_card_password_not_empty"), ShadowToast.getTextOfLatestToast());
        fields.get(1).setText("secret");
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> topWindow() != window && !withText(topWindow(), "The card was refused").isEmpty());
        // The card number reaches the order's pay_method_data, and the server's refusal text is
        // shown in a new window.
        assertTrue(lastOrder().optString("pay_method_data").contains("MC123456"));
    }

    @Test
    public void bankTransferOrderIsMadeAndItsNumberKept() {
        View window = openWindow();
        pickGroup(window, "bank_transfer");
        // The bank-transfer form is validated before any order is made.
        click(window, PurchaseUtils.getWords("confirm_and_pay"));
        waitFor(() -> true);
        assertEquals(PurchaseUtils.getWords("bank_account_not_empty"), ShadowToast.getTextOfLatestToast());
        List<EditText> fields = inputs(window);
        fields.get(0).setText("12345");
        fields.get(1).setText("Wang");
        fields.get(2).setText("Esun");
        click(window, PurchaseUtils.getWords("confirm_and_pay"));
        waitFor(() -> lastOrder() != null);
        JSONObject order = lastOrder();
        assertEquals("bank", order.optString("trigger_mode"));
        assertTrue(order.optString("pay_method_data").contains("Esun"));
        // Opens the app's order database file directly. The extra_order row is written
        // asynchronously, so its count is polled until it reaches 1.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                game.getDatabasePath("xinyd_order.db").getPath(), null, 0);
        waitFor(() -> android.database.DatabaseUtils.queryNumEntries(db, "extra_order", "order_sn = ?", new String[]{order.optString("order_sn")}) == 1);
        db.close();
    }

    @Test
    public void virtualBankShowsTheAccountAndRecordsTheInvoice() {
        View window = openWindow();
        pickGroup(window, "bank");
        click(window, "獲取虛擬帳號");
        // The first order number the server issues in this test.
        String orderSn = "SN00000001";
        waitFor(() -> !withText(window, "960100000001").isEmpty());
        click(window, "索要發票");
        List<EditText> fields = inputs(window);
        fields.get(0).setText("Wang Da");
        fields.get(1).setText("Taipei 1");
        fields.get(2).setText("100");
        // The three invoice fields are filled in layout order before confirming.
        click(window, "確認");
        waitFor(() -> server.invoices.size() == 1);
        assertEquals("Wang Da", server.invoices.get(0).optString("real_name"));
        assertNotNull(server.orders.get(orderSn));
    }

    @Test
    public void webPayBackWithThePlatformDownEndsTheCheckWithAMessage() {
        View window = openWindow();
        pickGroup(window, "web_atm");
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> topWindow() != window && find(topWindow(), WebView.class) != null);
        // Icon downloads finish before the server stops, so only the status check meets the dead
        // server.
        waitForIcons();
        server.stop();
        click(topWindow(), PurchaseUtils.getWords("back_to_upper"));
        waitFor(() -> PurchaseUtils.getWords("search_recharge_failed").equals(ShadowToast.getTextOfLatestToast()));
        // The check's loading dialog is dismissed once it has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void currencyChangeReachesTheCardPanelsTheirCardFieldsAndTheirOrders() throws Exception {
        startRichPlatform();
        View window = openWindow();
        // 200 TWD cover the 150: no card is asked, and the refused order's balance leaves nothing owed
        assertTrue(inputs(window).isEmpty());
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> topWindow() != window && !withText(topWindow(), "The card was refused").isEmpty());
        // The order is marked to use the virtual balance.
        assertEquals("1", lastOrder().optString("use_virtual"));
        // The amount owed is floored at zero: 150 − 200 shows 0.0, never −50.0.
        assertTrue(withText(window, "-50.0").isEmpty());
        assertFalse(withText(window, "0.0").isEmpty());
        // No USD is held: the panel shows it, asks for the card, and orders in USD
        click(window, "TWD");
        click(topWindow(), "USD");
        waitFor(() -> true);
        assertFalse(withText(window, "4.99").isEmpty());
        // Counts the USD labels beyond one, which is taken as the switch itself now reading USD.
        assertEquals(2, withText(window, "USD").size() - 1);
        // With USD chosen, the 200 TWD balance is no longer shown.
        assertTrue(withText(window, "200").isEmpty());
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> true);
        assertEquals(PurchaseUtils.getWords("my_card_number_not_empty"), ShadowToast.getTextOfLatestToast());
        inputs(window).get(0).setText("MC1");
        inputs(window).get(1).setText("secret");
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> lastOrder().optString("pay_method_data").contains("MC1"));
        // The order carries USD's catalogue id and the 4.99 price instead of TWD and 150.
        assertEquals("2", lastOrder().optString("currency_id"));
        assertEquals("4.99", lastOrder().optString("pay_amount"));

        click(window, "台灣");
        click(topWindow(), "香港");
        // In the HK region this group has no fields while the TWD balance covers the price.
        pickGroup(window, "mol_card");
        assertTrue(inputs(window).isEmpty());
        click(window, "TWD");
        click(topWindow(), "USD");
        waitFor(() -> true);
        // Resetting the toasts ensures the card-number toast checked next comes from this tap.
        ShadowToast.reset();
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> true);
        assertEquals(PurchaseUtils.getWords("my_card_number_not_empty"), ShadowToast.getTextOfLatestToast());
        // This panel has only one card field.
        inputs(window).get(0).setText("OC1");
        click(window, PurchaseUtils.getWords("recharge"));
        waitFor(() -> lastOrder().optString("pay_method_data").contains("OC1"));
        assertEquals("2", lastOrder().optString("currency_id"));
        assertEquals("4.99", lastOrder().optString("pay_amount"));
    }

    @Test
    public void methodChangeShowsItsBonusAndGooglePlayWithoutAStorePriceKeepsTheGearsPrice() throws Exception {
        // The game sets the gift bag's currency amount
        PurchaseConstant.currencyAmount = 60;
        // The static is set before the window opens, since it is read when the gift bag line is
        // built.
        PurchaseConstant.currencyUnit = " gems";
        try {
            startRichPlatform();
            View window = openWindow();
            // With the default method the line reads 6 gems; picking web_atm shows 60 × 0.25 = 15.
            assertEquals(1, withText(window, "Gold pack + 6 gems").size());
            pickGroup(window, "web_atm");
            assertEquals(1, withText(window, "Gold pack + 15 gems").size());
        } finally {
            // Restored in finally so later tests never see the gems line.
            PurchaseConstant.currencyAmount = 0;
            PurchaseConstant.currencyUnit = "";
        }
        // The window stays open after the statics are restored.
        View window = topWindow();
        pickGroup(window, "google_play");
        click(window, "TWD");
        // The currency picker for this group offers two entries.
        assertEquals(2, find(topWindow(), ListView.class).getAdapter().getCount());
        click(topWindow(), "TWD");
        waitFor(() -> true);
        // Without a store price the gear's 150 stays shown after the currency is picked.
        assertFalse(withText(window, "150").isEmpty());
    }

    @Test
    public void closingTheWindowInPayActivityEndsTheActivity() {
        startGameAndLogin();
        Intent intent = new Intent(game, PayActivity.class).putExtra("server_id", "s1").putExtra("giftbag_id", "88")
                .putExtra("giftbag_name", "Gold pack").putExtra("default_price", "4.99");
        // PayActivity takes the gift bag from intent extras instead of the game's button.
        Activity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals(1, withText(pay.findViewById(android.R.id.content), "Gold pack").size());
        find(pay.findViewById(android.R.id.content), android.widget.ImageButton.class).performClick();
        // Closing the window must end the hosting activity.
        waitFor(pay::isFinishing);
    }
}
