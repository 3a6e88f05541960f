package com.lanbenia.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanbenia.whisper.server.ScriptUpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;

/** J2: the launcher checks the script version at the update server and starts the game. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private ScriptUpdateServer server;

    /**
     * File layout: the UTF-8 text "script N", then the version as 4 little-endian bytes, then the
     * CRC32 of the text alone as 4 little-endian bytes. For script(7, true) the text is 8 bytes,
     * so the file is 16 bytes, with bytes 8 to 11 being 7, 0, 0, 0.
     */
    static Path script(int version, boolean goodCrc) throws Exception {
        byte[] payload = ("script " + version).getBytes("UTF-8");
        CRC32 crc32 = new CRC32();
        crc32.update(payload);
        // Adding one makes the stored value differ from the text's CRC32; only its low four bytes
        // are written below.
        long crc = crc32.getValue() + (goodCrc ? 0 : 1);
        byte[] data = new byte[payload.length + 8];
        System.arraycopy(payload, 0, data, 0, payload.length);
        for (int i = 0; i < 4; i++) {
            data[payload.length + i] = (byte) (version >> (8 * i));
            data[payload.length + 4 + i] = (byte) (crc >> (8 * i));
        }
        Path file = Files.createTempFile("script", ".dll");
        Files.write(file, data);
        return file;
    }

    /** Runs the launcher until it starts the game; returns the game's intent. */
    static Intent launch(Class<? extends DownloadActivity> launcher) throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(launcher).setup().get();
        Intent game = null;
        // Up to 200 rounds of 25 ms, about five seconds. Idling the main looper runs the
        // launcher's posted work so it can start the game. Gives null if nothing was started in
        // time.
        for (int i = 0; i < 200 && game == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            game = shadowOf(activity).getNextStartedActivity();
        }
        return game;
    }

    private File saved() {
        // Where an accepted script is expected to be kept; its absence means nothing was saved.
        return new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "Csharp_Update.dll");
    }

    @After
    public void stop() {
        // Each test may bind port 81; stopping the server frees the port for the next test.
        if (server != null) server.stop();
    }

    @Test
    public void newerScriptIsDownloadedCheckedSavedAndGameStartsWithIt() throws Exception {
        Path file = script(7, true);
        server = new ScriptUpdateServer(81, file);
        server.start();
        Intent game = launch(DownloadActivity.class);
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(7, MainActivity.DLL_VERSION);
        // The saved file must equal the served one byte for byte, version and CRC trailer
        // included.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(file), Files.readAllBytes(saved().toPath())));
    }

    @Test
    public void sameVersionAndBadCrcSaveNothing() throws Exception {
        server = new ScriptUpdateServer(81, script(1, true));
        server.start();
        assertEquals(MainActivity.class.getName(), launch(DownloadActivity.class).getComponent().getClassName());
        assertFalse(saved().exists());
        server.stop();
        // A second server can bind port 81 only after the first one was stopped just above.
        server = new ScriptUpdateServer(81, script(9, false));
        server.start();
        assertEquals(MainActivity.class.getName(), launch(DownloadActivity.class).getComponent().getClassName());
        assertFalse(saved().exists());
        // After both launches DLL_VERSION must still be 1, so the rejected version 9 was never
        // applied.
        assertEquals(1, MainActivity.DLL_VERSION);
    }

    @Test
    public void serverDownStillStartsTheGame() throws Exception {
        // No server is started here, so the update check cannot reach one.
        assertEquals(MainActivity.class.getName(), launch(DownloadActivity.class).getComponent().getClassName());
    }

    public static class NoAddressLauncher extends DownloadActivity {
        @Override
        public String GetConfigString() {
            // An empty config string is the case under test.
            return "";
        }
    }

    @Test
    public void configWithoutAddressGoesStraightToTheGame() throws Exception {
        // Set to -1 first, so an unchanged -1 afterwards shows no version was applied.
        MainActivity.DLL_VERSION = -1;
        // Read right after setup, without launch()'s polling loop, so the game intent must already
        // exist once setup returns.
        Intent game = shadowOf(Robolectric.buildActivity(NoAddressLauncher.class).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(-1, MainActivity.DLL_VERSION);
    }
}
