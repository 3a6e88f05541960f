/*
 * Background thread that holds a purchase request until SDK start-up completes. It polls
 * Constant.isStartUpFinished every 500 ms, then posts a PurchaseRunnable built from the same
 * fields to the UI thread of Constant.activity. Unlike the login wait, it does not look at the
 * anonymous-only mode.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;

class PurchaseWaitThread extends Thread {
    private final Dialog waitingDialog;
    private final Activity activity;
    private final String channelID;
    private final String serverID;
    private final String payAmount;
    private final String packageID;
    private final String extra;
    private final String payMethodData;

    PurchaseWaitThread(Dialog waitingDialog, Activity activity, String channelID, String serverID, String payAmount, String packageID, String extra, String payMethodData) {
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
        // Wait until the SDK start-up has finished before starting the purchase
        do {
            try {
                // An interrupt is only printed and the loop keeps waiting, so interrupting the
                // thread does not end it early.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!Constant.isStartUpFinished);

        // runOnUiThread moves the dialog dismissal and purchase start onto the UI thread of
        // Constant.activity, not of the activity stored for the purchase.
        Constant.activity.runOnUiThread(new PurchaseRunnable(this.waitingDialog, this.activity, this.channelID, this.serverID, this.payAmount, this.packageID, this.extra, this.payMethodData));
    }
}
