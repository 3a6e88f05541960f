/*
 * Runnable posted to the UI thread by PurchaseWaitThread. It dismisses the waiting dialog if it is
 * still showing, then starts the Google purchase through XinydUtils.doGooglePurchase with the
 * channel, server, amount, package, extra and pay-method values captured at construction.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;

import com.bravalio.platform.android.utility.XinydUtils;

class PurchaseRunnable implements Runnable {
    private final Dialog waitingDialog;
    private final Activity activity;
    private final String channelID;
    private final String serverID;
    private final String payAmount;
    private final String packageID;
    private final String extra;
    private final String payMethodData;

    PurchaseRunnable(Dialog waitingDialog, Activity activity, String channelID, String serverID, String payAmount, String packageID, String extra, String payMethodData) {
        this.waitingDialog = waitingDialog;
        this.activity = activity;
        this.channelID = channelID;
        this.serverID = serverID;
        this.payAmount = payAmount;
        this.packageID = packageID;
        this.extra = extra;
        this.payMethodData = payMethodData;
    }

    public void run() {
        // The null check lets callers pass no dialog, and isShowing skips a dialog that is already
        // closed.
        if (this.waitingDialog != null && this.waitingDialog.isShowing()) {
            this.waitingDialog.dismiss();
        }

        XinydUtils.doGooglePurchase(this.activity, this.channelID, this.serverID, this.payAmount, this.packageID, this.extra, this.payMethodData);
    }
}
