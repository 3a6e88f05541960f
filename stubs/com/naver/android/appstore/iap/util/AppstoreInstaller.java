package com.naver.android.appstore.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.naver.android.appstore.iap.NIAPHelper;

/**
 * Stand-in for the Naver in-app purchase SDK: whether the Naver app store is on the device, and
 * its install page.
 */
public class AppstoreInstaller {
    private static final String APPSTORE_PACKAGE = "com.nhn.android.appstore";

    public static boolean isAppStoreInstalled(Context context) {
        return NIAPHelper.device != null;
    }

    /** Opens the store app's page, where it can be installed or updated. */
    public static void updateOrInstall(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APPSTORE_PACKAGE)));
    }
}
