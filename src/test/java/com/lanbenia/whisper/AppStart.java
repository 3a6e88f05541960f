package com.lanbenia.whisper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanbenia.whisper.server.ScriptUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Path;

/**
 * Starts the app as a user does, under Robolectric from its manifest: MyApplication, the
 * launcher DownloadActivity with the script update stand-in running, then the game's
 * MainActivity. Prints the app's log lines. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ScriptUpdateServer update = new ScriptUpdateServer(81, Path.of(System.getProperty("script", "stubs/data/Csharp_Update.dll")));
        update.start();
        try {
            Activity launcher = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            Intent game = null;
            for (int i = 0; i < 400 && game == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                game = shadowOf(launcher).getNextStartedActivity();
            }
            Robolectric.buildActivity(MainActivity.class, game).setup();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            update.stop();
        }
    }
}
