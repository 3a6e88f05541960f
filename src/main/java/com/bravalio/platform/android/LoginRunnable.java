/*
 * Runs on the UI thread once start-up is done: it closes the waiting dialog if it is still on
 * screen, then opens the login view with the stored listener and orientation. If showing the view
 * throws XinydLoginException, only the stack trace is printed.
 */
package com.bravalio.platform.android;

import android.app.Dialog;

import com.bravalio.platform.android.exception.XinydLoginException;

class LoginRunnable implements Runnable {
    private final Dialog waitingDialog;
    private final Xinyd.XydLoginListener xydLoginListener;
    private final boolean isLandscape;

    LoginRunnable(Dialog waitingDialog, Xinyd.XydLoginListener xydLoginListener, boolean isLandscape) {
        this.waitingDialog = waitingDialog;
        this.xydLoginListener = xydLoginListener;
        this.isLandscape = isLandscape;
    }

    public void run() {
        if (this.waitingDialog != null && this.waitingDialog.isShowing()) {
            this.waitingDialog.dismiss();
        }

        try {
            Xinyd.showLoginView(this.xydLoginListener, this.isLandscape);
        } catch (XinydLoginException e) {
            e.printStackTrace();
        }

    }
}
