package com.bravalio.platform.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.lanbenia.whisper.MainActivity;
import com.lanbenia.whisper.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the game's activity stand-in against the platform stand-in, as the app joins them. */
public abstract class PlatformTestBase {
    protected PlatformServer server;
    protected MainActivity game;

    @Before
    public void startPlatform() throws Exception {
        Constant.isStartUpFinished = false;
        Constant.isGetGamePackageInfoFinished = false;
        Constant.CURRENT_USER = null;
        PurchaseConstant.isGetPayGroupsFinished = false;
        PurchaseConstant.isGetVirBalanceFinished = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new PlatformServer();
        server.start();
    }

    @After
    public void stopPlatform() {
        if (Constant.CURRENT_USER != null) {
            // The pay data and its icons load on their own threads (an icon of two groups twice):
            // let them all end before the server does, or their failures reach the next test
            waitFor(() -> PurchaseConstant.isGetPayGroupsFinished && PurchaseConstant.isGetVirBalanceFinished);
            waitForIcons();
        }
        server.stop();
    }

    /** Waits until every pay icon is saved and no icon download thread is left. */
    protected void waitForIcons() {
        java.io.File icons = new java.io.File(game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pay/image");
        for (PayGroup group : PurchaseConstant.allPayGroups) {
            waitFor(() -> new java.io.File(icons, group.getGroupCode() + ".png").length() > 0
                    && group.getMethods().stream().allMatch(m -> new java.io.File(icons, m.getMethodIcon() + ".png").length() > 0));
        }
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(PurchaseUtils.class.getName() + "$")));
    }

    /** The game starts and the SDK's start-up finishes. */
    protected MainActivity startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Constant.isStartUpFinished);
        return game;
    }

    /** The game starts and the player logs in with quick login; the login view has closed and the pay data has loaded. */
    protected MainActivity startGameAndLogin() {
        startGame();
        click(game.findViewById(android.R.id.content), "Login");
        waitFor(() -> !windows().isEmpty());
        click(topWindow(), "快速登入");
        waitFor(() -> Constant.CURRENT_USER != null && PurchaseConstant.isGetPayGroupsFinished && PurchaseConstant.isGetVirBalanceFinished
                && windows().isEmpty());
        return game;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    public static void waitFor(BooleanSupplier condition, int millis) {
        for (int i = 0; i < millis / 25 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) System.out.println("TIMEOUT toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The SDK's panels over the game (not activities' and dialogs' windows), the newest last. */
    protected List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        List<View> views = new ArrayList<>(wm.getViews());
        views.removeIf(view -> view.getClass().getSimpleName().equals("DecorView"));
        return views;
    }

    protected View topWindow() {
        List<View> views = windows();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /** The shown views under root whose text is text. */
    public static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Taps the view showing text, once it shows (lists fill their rows when laid out). */
    public static void click(View root, String text) {
        for (int i = 0; i < 100 && withText(root, text).isEmpty(); i++) {
            waitFor(() -> true);
        }
        List<TextView> found = withText(root, text);
        assertTrue("no view shows " + text, !found.isEmpty());
        View view = found.get(0);
        // The tap lands on the nearest view that handles it: the view, a parent, or a list row
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.hasOnClickListeners()) {
                row.performClick();
                return;
            }
            if (row.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }
}
