/*
 * Drives the portrait pay window over the game by tapping visible text, and checks each flow
 * against the orders and invoices the test server recorded. openWindow logs in and taps the game's
 * gift bag button until a recharge button shows. chooseFromMore goes through the more-methods
 * list, optionally switching region, and returns once the chosen method leads the defaults. Each
 * flow then taps recharge, fills the form that opens above, and waits for the next window, a toast
 * or a web view. Texts come from PurchaseUtils.getWords, so the tests follow the window's own
 * wording, and input and view lookup reuse LandscapePayTest.inputs and find.
 */
package com.bravalio.platform.android.newpay;

import static com.bravalio.platform.android.newpay.LandscapePayTest.inputs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravalio.platform.android.PlatformTestBase;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.vertical.PayCompleteWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J7: the portrait pay window over the game. */
@RunWith(RobolectricTestRunner.class)
public class PortraitPayTest extends PlatformTestBase {

    private View openWindow() {
        startGameAndLogin();
        click(game.findViewById(android.R.id.content), "Buy gift bag");
        // The window appears asynchronously; waiting for the recharge text makes sure topWindow
        // returns the pay window.
        waitFor(() -> !withText(topWindow(), PurchaseUtils.getWords("recharge")).isEmpty());
        return topWindow();
    }

    /** More methods, then the method's row, which brings it first into the defaults. */
    private View chooseFromMore(String region, String methodName) {
        View window = openWindow();
        click(window, PurchaseUtils.getWords("more"));
        // The list opens as a new top window, and it must be there before taps inside it can land.
        waitFor(() -> topWindow() != window);
        // With null the default region stays. Otherwise tapping the Taiwan label opens the region
        // picker, and the named region is tapped there.
        if (region != null) {
            click(topWindow(), "台灣");
            click(topWindow(), region);
        }
        click(topWindow(), methodName);
        // Both conditions are needed, because the list closing alone does not prove the defaults
        // were reordered.
        waitFor(() -> topWindow() == window && PurchaseConstant.defaultPayMethods.get(0).getMethodName().equals(methodName));
        return window;
    }

    private JSONObject lastOrder() {
        // Takes the order with the greatest serial in string order as the latest, or null when the
        // server holds none.
        return server.orders.values().stream().max((a, b) -> a.optString("order_sn").compareTo(b.optString("order_sn"))).orElse(null);
    }

    private long orders(String methodCode) {
        // Counts the server's orders for one method code; the tests use it to show that a double
        // tap made a single order.
        return server.orders.values().stream().filter(order -> order.optString("method_code").equals(methodCode)).count();
    }

    private void payAndWaitFor(View window, String shown) {
        click(window, PurchaseUtils.getWords("recharge"));
        // Requires a different top window that also shows the text, so text left in the old window
        // cannot end the wait.
        waitFor(() -> topWindow() != window && !withText(topWindow(), shown).isEmpty());
    }

    @Test
    public void moreMethodsBankTransferWithInvoice() {
        View window = chooseFromMore(null, "Bank transfer");
        // The picked method "4" goes first and the earlier defaults "1" and "3" follow, so the
        // list keeps three entries.
        assertEquals(List.of("4", "1", "3"), PurchaseConstant.defaultPaymentUniqueId);
        payAndWaitFor(window, PurchaseUtils.getWords("confirm_pay_info"));
        View form = topWindow();
        click(form, PurchaseUtils.getWords("confirm_and_pay"));
        // Confirming with empty fields raises the bank-account toast instead of ordering.
        waitFor(() -> PurchaseUtils.getWords("bank_account_not_empty").equals(ShadowToast.getTextOfLatestToast()));
        List<EditText> fields = inputs(form);
        fields.get(0).setText("54321");
        fields.get(1).setText("Chen");
        fields.get(2).setText("Esun");
        // A second tap before the answer makes no second order
        click(form, PurchaseUtils.getWords("confirm_and_pay"));
        click(form, PurchaseUtils.getWords("confirm_and_pay"));
        // The transfer account number appears in the result window once the single order is
        // answered.
        waitFor(() -> topWindow() != form && !withText(topWindow(), "9015-4045-6255").isEmpty());
        // The account typed into the first field travels in the order's pay_method_data.
        assertTrue(lastOrder().optString("pay_method_data").contains("54321"));
        assertEquals(1, orders("bank_transfer"));
        View result = topWindow();
        click(result, PurchaseUtils.getWords("ask_for_invoice"));
        fields = inputs(result);
        fields.get(0).setText("Chen Yi");
        fields.get(1).setText("Taipei 2");
        fields.get(2).setText("110");
        // Tapping back after filling the invoice fields sends one invoice and closes every window.
        // The invoice carries the order's bank account.
        click(result, PurchaseUtils.getWords("back_after_invoice"));
        waitFor(() -> server.invoices.size() == 1 && windows().isEmpty());
        assertEquals("54321", server.invoices.get(0).optString("bank_account"));
    }

    @Test
    public void virtualBankShowsTheAccountAndRecordsTheInvoice() {
        View window = chooseFromMore(null, "Virtual bank account");
        payAndWaitFor(window, PurchaseUtils.getWords("virtual_bank_name_content"));
        click(topWindow(), PurchaseUtils.getWords("confirm_and_pay"));
        // A double tap again; the count of one "bank" order below shows only one order was made.
        click(topWindow(), PurchaseUtils.getWords("confirm_and_pay"));
        waitFor(() -> !withText(topWindow(), PurchaseUtils.getWords("vir_bank_result_tip")).isEmpty());
        String orderSn = lastOrder().optString("order_sn");
        View result = topWindow();
        // The shown virtual account is "9601" followed by the order serial without its first two
        // characters. For example, serial "SN00000001" shows as "960100000001".
        assertEquals(1, withText(result, "9601" + orderSn.substring(2)).size());
        click(result, PurchaseUtils.getWords("ask_for_invoice"));
        List<EditText> fields = inputs(result);
        fields.get(0).setText("Lin");
        fields.get(1).setText("Tainan 3");
        fields.get(2).setText("700");
        click(result, PurchaseUtils.getWords("back_after_invoice"));
        waitFor(() -> server.invoices.size() == 1);
        assertEquals(1, orders("bank"));
    }

    @Test
    public void safeCardOtherAmountIsTakenOnTheFocusingTapAndMustBeANumber() {
        View window = chooseFromMore(null, "paysafecard");
        payAndWaitFor(window, PurchaseUtils.getWords("choose_gear"));
        View form = topWindow();
        click(form, PurchaseUtils.getWords("choose_gear"));
        // The first input of the gear form is the other-amount field.
        EditText other = inputs(form).get(0);
        // Focus alone, with no text, makes the confirm tap take the other amount. The empty value
        // fails with a toast of the field's hint, and no order is made.
        other.requestFocus();
        click(form, PurchaseUtils.getWords("confirm_and_pay"));
        assertEquals(other.getHint().toString(), ShadowToast.getTextOfLatestToast());
        assertNull(lastOrder());
        other.setText("500");
        click(form, PurchaseUtils.getWords("confirm_and_pay"));
        // A valid number creates an order for 500 and opens the web view for paying.
        waitFor(() -> lastOrder() != null && LandscapePayTest.find(topWindow(), WebView.class) != null);
        assertEquals("500", lastOrder().optString("pay_amount"));
    }

    @Test
    public void aRegionWithoutTheMultiMethodRowSelectsTheRowAtItsFormerPlace() {
        View window = openWindow();
        click(window, PurchaseUtils.getWords("more"));
        waitFor(() -> topWindow() != window);
        View more = topWindow();
        ListView list = LandscapePayTest.find(more, ListView.class);
        int multi = 0;
        while (PurchaseConstant.showPayGroupsByRegion.get(multi).getMethods().size() < 2) multi++;
        // A final copy for use inside the wait lambda.
        final int row = multi;
        // The player scrolls down to the multi-method row
        list.setSelection(row);
        // Scrolling takes effect at layout, so the test waits until the row is visible.
        waitFor(() -> list.getLastVisiblePosition() >= row);
        click(more, "台灣");
        // Switching to Hong Kong rebuilds showPayGroupsByRegion, so the same row index now points
        // at a different group.
        click(topWindow(), "香港");
        waitFor(() -> topWindow() == more);
        // The name is read from the rebuilt list before the click, so the check expects the group
        // now at that place and not the former multi-method group.
        String shown = PurchaseConstant.showPayGroupsByRegion.get(row).getMethods().get(0).getMethodName();
        list.performItemClick(null, row, 0);
        waitFor(() -> topWindow() == window);
        assertEquals(shown, PurchaseConstant.defaultPayMethods.get(0).getMethodName());
    }

    @Test
    public void cardNeedsNumberAndPasswordAndIsRefused() throws Exception {
        View window = openWindow();
        // The first default method opens the card form, which asks for the card password.
        payAndWaitFor(window, PurchaseUtils.getWords("mycard_password"));
        View form = topWindow();
        click(form, PurchaseUtils.getWords("confirm_and_pay"));
        waitFor(() -> PurchaseUtils.getWords("my_card_number_not_empty").equals(ShadowToast.getTextOfLatestToast()));
        inputs(form).get(0).setText("MC1");
        inputs(form).get(1).setText("pw");
        click(form, PurchaseUtils.getWords("confirm_and_pay"));
        // The refusal may come as a toast or in a window, and either one ends the wait.
        waitFor(() -> "The card was refused".equals(ShadowToast.getTextOfLatestToast())
                || !withText(topWindow(), "The card was refused").isEmpty());
        // pay_method_data is a JSON string whose cardId holds the number typed into the first
        // field.
        assertEquals("MC1", new JSONObject(lastOrder().optString("pay_method_data")).optString("cardId"));
    }

    @Test
    public void rechargeNoticeCurrencyPickerAndPayComplete() {
        View window = openWindow();
        click(window, PurchaseUtils.getWords("recharge_tip"));
        waitFor(() -> topWindow() != window && !withText(topWindow(), PurchaseUtils.getWords("recharge_tip_content2")).isEmpty());
        click(topWindow(), PurchaseUtils.getWords("back_to_upper"));
        waitFor(() -> topWindow() == window);
        click(window, "TWD");
        click(topWindow(), "USD");
        // Picking USD instead of TWD changes the window's prices to 4.99.
        waitFor(() -> !withText(window, "4.99").isEmpty());

        PayOrder order = new PayOrder();
        order.setPayMethod(PurchaseConstant.allPayGroups.get(0).getMethods().get(0));
        order.setCurrencyId("1");
        order.setPayAmount("150");
        // The completion window is built directly with a new balance of "80", outside the pay
        // flow.
        new PayCompleteWindow(game, order, "80").showWindow(false);
        waitFor(() -> !withText(topWindow(), PurchaseUtils.getWords("account_balance") + "80").isEmpty());
        click(topWindow(), PurchaseUtils.getWords("back_to_game"));
        // After the back tap, the balance of currency 1 reads 80 instead of the 50 loaded at
        // login.
        assertEquals("80", PurchaseConstant.allVirBalance.get("1").getCurrencyList().get(0).getCurrencyCount());
    }

    @Test
    public void fixedAmountsGoOnToWebPay() {
        // UniPin is listed only after the region is switched to Hong Kong.
        View window = chooseFromMore("香港", "UniPin");
        payAndWaitFor(window, PurchaseUtils.getWords("pay_amount"));
        // Fixed amounts show as labels such as "300 TWD", and the chosen one becomes the order's
        // pay_amount "300".
        click(topWindow(), "300 TWD");
        click(topWindow(), PurchaseUtils.getWords("confirm_and_pay"));
        waitFor(() -> lastOrder() != null && LandscapePayTest.find(topWindow(), WebView.class) != null);
        assertEquals("300", lastOrder().optString("pay_amount"));
    }
}
