package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.widget.Toast;

/** Toasts that may be asked for from any thread: they are shown on the UI thread. */
public class XinydToastUtil {

    public static void showMessage(Activity activity, String msg) {
        showMessage(activity, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Activity activity, final String msg, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, duration).show();
            }
        });
    }
}
