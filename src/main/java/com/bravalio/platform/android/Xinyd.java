package com.bravalio.platform.android;

import android.app.Application;

import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's public entry points, called by the game.
 */
public class Xinyd {

    /** The settings file shipped in the app's assets. */
    static final String SETTINGS_FILE = "xinyd.properties";

    /**
     * Called from the Application's onCreate: reads the settings file into Constant.
     */
    public static void xinydOnApplicationCreate(Application application) {
        Constant.packageName = application.getPackageName();
        Constant.resPackageName = application.getPackageName();
        Properties settings = new Properties();
        try (InputStream in = application.getAssets().open(SETTINGS_FILE)) {
            settings.load(in);
        } catch (IOException e) {
            XinydUtils.logE("no settings: " + e.getMessage());
        }
        Constant.platformURL = settings.getProperty("platform_url", Constant.platformURL);
        Constant.payURL = settings.getProperty("pay_url", Constant.payURL);
        Constant.channel = settings.getProperty("channel", Constant.channel);
        Constant.channelID = Integer.parseInt(settings.getProperty("channel_id", "0"));
        Constant.mode = settings.getProperty("mode", Constant.mode);
        Constant.language = settings.getProperty("language", Constant.language);
        Constant.naverBase64PublicKey = settings.getProperty("naver_public_key", Constant.naverBase64PublicKey);
    }

    /**
     * Told when the pay window closes.
     */
    public interface OnClosePayViewListener {
        void onClosed();
    }
}
