package com.lanbenia.whisper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;

import static com.bravalio.platform.android.PlatformTestBase.click;
import static com.bravalio.platform.android.PlatformTestBase.waitFor;
import static com.bravalio.platform.android.PlatformTestBase.withText;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.LandscapePayTest;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.lanbenia.whisper.server.PlatformServer;
import com.lanbenia.whisper.server.ScriptUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Path;

/**
 * Starts the app as a user does, under Robolectric from its manifest: MyApplication, the
 * launcher DownloadActivity with the script update stand-in running, then the game's
 * MainActivity with the platform stand-in running; the player logs in, opens the pay window and
 * closes it. Prints the app's log lines. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScriptUpdateServer update = new ScriptUpdateServer(81, Path.of(System.getProperty("script", "stubs/data/Csharp_Update.dll")));
        update.start();
        PlatformServer platform = new PlatformServer();
        platform.start();
        try {
            Activity launcher = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            Intent game = null;
            for (int i = 0; i < 400 && game == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                game = shadowOf(launcher).getNextStartedActivity();
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, game).setup().get();
            waitFor(() -> Constant.isStartUpFinished);
            // The player taps the game's Login, then quick login
            click(main.findViewById(android.R.id.content), "Login");
            ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
            waitFor(() -> !withText(windows.getViews().get(windows.getViews().size() - 1), "快速登入").isEmpty());
            click(windows.getViews().get(windows.getViews().size() - 1), "快速登入");
            waitFor(() -> Constant.CURRENT_USER != null && PurchaseConstant.isGetPayGroupsFinished);
            // then opens the pay window for a gift bag and closes it again
            click(main.findViewById(android.R.id.content), "Buy gift bag");
            waitFor(() -> windows.getViews().size() > 1 && !withText(windows.getViews().get(windows.getViews().size() - 1), "Gold pack").isEmpty());
            LandscapePayTest.find(windows.getViews().get(windows.getViews().size() - 1), ImageButton.class).performClick();
            waitFor(() -> true);
        } finally {
            platform.stop();
            update.stop();
        }
    }
}
