package com.lanbenia.whisper.channel;

import android.app.Activity;
import android.widget.Toast;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * Stand-in for a mainland channel store's SDK (its billing is not rebuilt), named by the
 * settings' channel_store. It takes the payment and answers unpaid.
 */
public class ChannelStore implements Constant.CNChannel {
    @Override
    public void pay(final Activity activity, String serverId, String payAmount, String giftbagId, String payMethodData) {
        XinydUtils.logE("channel store: " + payAmount + " for gift bag " + giftbagId + " on server " + serverId + ", not paid");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Channel store: payment not completed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
