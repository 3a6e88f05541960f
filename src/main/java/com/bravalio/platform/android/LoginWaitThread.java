/*
 * Background thread that polls every 500 ms until the SDK is ready, then hands a LoginRunnable to
 * the UI thread. What counts as ready depends on Constant.mode: in "anonymous_only" it waits for
 * isGetGamePackageInfoFinished, and in any other mode for isStartUpFinished.
 */
package com.bravalio.platform.android;

import android.app.Dialog;
import android.util.Log;

class LoginWaitThread extends Thread {
    private final Dialog waitingDialog;
    private final Xinyd.XydLoginListener xydLoginListener;
    private final boolean isLandscape;

    LoginWaitThread(Dialog waitingDialog, Xinyd.XydLoginListener xydLoginListener, boolean isLandscape) {
        this.waitingDialog = waitingDialog;
        this.xydLoginListener = xydLoginListener;
        this.isLandscape = isLandscape;
    }

    /**
     * Because the loop is do-while, at least one 500 ms sleep happens even when the flag is
     * already set; an interrupt only prints a stack trace and polling goes on.
     */
    public void run() {
        // Wait for start-up, or for the game package info in anonymous-only mode
        do {
            try {
                Thread.sleep(500L);
                Log.d("Xinyd", "初始化未完成，等待");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!Constant.isStartUpFinished && !Constant.mode.equals("anonymous_only") || !Constant.isGetGamePackageInfoFinished && Constant.mode.equals("anonymous_only"));

        Constant.activity.runOnUiThread(new LoginRunnable(this.waitingDialog, this.xydLoginListener, this.isLandscape));
    }
}
