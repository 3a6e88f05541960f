/*
 * Hosts the pay screen in its own Activity: the six string extras of the starting Intent go to a
 * HorizontalPayWindow, and the view it builds becomes this activity's content.
 */
package com.bravalio.platform.android.newpay.horizontal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// getStringExtra gives null for any extra the caller left out, and such nulls are handed
		// on as they are.
		String serverId = intent.getStringExtra("server_id");
		String giftbagId = intent.getStringExtra("giftbag_id");
		String giftbagName = intent.getStringExtra("giftbag_name");
		String defaultPrice = intent.getStringExtra("default_price");
		String googleCurrency = intent.getStringExtra("google_currency");
		String googlePrice = intent.getStringExtra("google_price");
		
		HorizontalPayWindow hpw = new HorizontalPayWindow(this, serverId, giftbagId, giftbagName, defaultPrice, false, googleCurrency, googlePrice);
		
		setContentView(hpw.createWindow());
	}
}
