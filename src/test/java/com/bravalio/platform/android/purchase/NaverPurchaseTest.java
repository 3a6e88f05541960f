package com.bravalio.platform.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.PlatformTestBase;
import com.bravalio.platform.android.utility.NiapHelperManager;
import com.bravalio.platform.android.utility.XinydUtils;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/** J15: the game's Naver purchase. */
@RunWith(RobolectricTestRunner.class)
public class NaverPurchaseTest extends PlatformTestBase {

    /** An installed Naver store, set up by the test: it sells one product and signs with a test key. */
    static class TestAppstore implements NIAPHelper.Appstore {
        /**
         * Generated for each instance, so every test's store has its own key, and building one
         * overwrites the key held in Constant.
         */
        final KeyPair key;
        /**
         * Purchases the store still holds; consume removes from here, so what remains after a run
         * is what was never consumed.
         */
        final List<Purchase> owned = new ArrayList<>();
        /**
         * Every purchase passed to consume, in call order, whether it was owned or not; the tests
         * read this to see which purchases were accepted.
         */
        final List<Purchase> consumed = new ArrayList<>();
        /**
         * When true, pay hands out purchases whose signature does not match their JSON.
         */
        boolean signBadly = false;

        TestAppstore() throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
            // Storing the public key here ties this store to the code under test; a second
            // TestAppstore would replace the first one's key.
            Constant.naverBase64PublicKey = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
        }

        /**
         * The original JSON holds the product code and the developer payload, and the signature is
         * SHA1withRSA over it. When good is false, the text signed is the JSON plus one trailing
         * space, so the signature is real but covers other bytes. For example, the JSON for
         * naver_gem_1200 with payload SN2 is signed as that text plus " ", so it fails against the
         * stored JSON.
         */
        Purchase purchase(String code, String payload, boolean good) {
            try {
                String json = new JSONObject().put("productCode", code).put("developerPayload", payload).toString();
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(key.getPrivate());
                signer.update((good ? json : json + " ").getBytes());
                return new Purchase(code, json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            } catch (Exception e) {
                // Checked crypto and JSON exceptions become unchecked, so pay and the tests need
                // no throws clause for them.
                throw new RuntimeException(e);
            }
        }

        @Override
        public Product product(String productCode) {
            // Only naver_gem_1200 is on sale; any other code gives null.
            return productCode.equals("naver_gem_1200") ? new Product(productCode) : null;
        }

        @Override
        public Purchase pay(String productCode, String developerPayload) {
            // The caller's developer payload goes into the JSON; the second test finds the order
            // number SN00000001 there.
            Purchase purchase = purchase(productCode, developerPayload, !signBadly);
            // Added before it is returned, so an unconsumed purchase still shows up in purchases()
            // later.
            owned.add(purchase);
            return purchase;
        }

        @Override
        public List<Purchase> purchases() {
            // A copy, so a caller that consumes while iterating the result does not change the
            // list it is walking.
            return new ArrayList<>(owned);
        }

        @Override
        public boolean consume(Purchase purchase) {
            consumed.add(purchase);
            // Recorded in consumed either way; the result says whether a matching purchase was
            // still owned and got removed.
            return owned.remove(purchase);
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }

    @After
    public void noStore() {
        // device is static, so without this a test's store would carry into the next test; null is
        // the no-store case the first test depends on.
        NIAPHelper.device = null;
    }

    /**
     * The clicks find views by their visible text, so the pack label must match exactly, including
     * the two spaces before 1200. Checking SN00000001 relies on this being the first order the
     * server has taken.
     */
    private void buyGemPack() {
        startGameAndLogin();
        click(game.findViewById(android.R.id.content), "Naver store");
        click(game.findViewById(android.R.id.content), "Gem pack  1200");
        waitFor(() -> !server.orders.isEmpty());
        assertEquals("naver", server.orders.get("SN00000001").optString("method_code"));
    }

    @Test
    public void orderIsMadeAndAMissingStoreIsToldAndOfferedAndBackClosesTheList() {
        buyGemPack();
        // The order is made even with no store; the dialog is then expected to carry the library's
        // install-or-update text.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE.getErrorDetails(),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Besides the dialog, an activity start that opens the Naver store's market page is
        // expected.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.nhn.android.appstore", install.getDataString());

        // Back takes the list off and the game goes on (Android's own Back, not Robolectric's finish)
        reflector(ActivityReflector.class, game).onBackPressed();
        // The list is gone once no view carries the pack's label, and the activity not finishing
        // shows the game went on after Back.
        waitFor(() -> withText(game.findViewById(android.R.id.content), "Gem pack  1200").isEmpty());
        assertFalse(game.isFinishing());
    }

    @Test
    public void paidPurchaseWithAGoodSignatureIsConsumedAndABadOneIsNot() throws Exception {
        TestAppstore store = new TestAppstore();
        // The store must be in place before the purchase starts.
        NIAPHelper.device = store;
        buyGemPack();
        // Exactly one consume is expected, of the good purchase, whose JSON carries the order
        // number as developer payload.
        waitFor(() -> store.consumed.size() == 1);
        assertTrue(store.consumed.get(0).getOriginalPurchaseAsJsonText().contains("SN00000001"));

        // From here pay signs badly; the list is still on screen, so the same label is clicked
        // again for a second purchase.
        store.signBadly = true;
        click(game.findViewById(android.R.id.content), "Gem pack  1200");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With a bad signature, the localized stored-value failure text is shown. consumed still
        // holds only the first purchase, and owned holds only the badly signed one.
        assertEquals(XinydUtils.getWords("Stored value failure"),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, store.consumed.size());
        assertEquals(1, store.owned.size());
    }

    @Test
    public void leftoverPurchasesWithAValidSignatureAreConsumedAfterInit() throws Exception {
        TestAppstore store = new TestAppstore();
        NIAPHelper.device = store;
        // Two purchases are owned before the game starts, with payloads SN1 and SN2; the second is
        // signed over different bytes.
        Purchase good = store.purchase("naver_gem_1200", "SN1", true);
        Purchase bad = store.purchase("naver_gem_1200", "SN2", false);
        store.owned.add(good);
        store.owned.add(bad);
        startGame();
        // A one-element array, so the anonymous listener can hand out the helper it receives.
        NIAPHelper[] ready = new NIAPHelper[1];
        NiapHelperManager.getNIAPHelper(game, new NiapHelperManager.InitFinishListener() {
            @Override
            public void onComplete(NIAPHelper niapHelper) {
                ready[0] = niapHelper;
            }

            @Override
            public void onFailed(NIAPHelperErrorType errorType, String message) {
            }
        });
        // Waits for init to complete and for at least one consume. The asserts then show that only
        // the well-signed leftover was consumed and the other stays owned.
        waitFor(() -> ready[0] != null && !store.consumed.isEmpty());
        assertEquals(List.of(good), store.consumed);
        assertEquals(List.of(bad), store.owned);
    }
}
