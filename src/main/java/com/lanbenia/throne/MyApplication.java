/*
 * Hands the application to Xinyd and starts XinydTracking, once, when Android creates the
 * Application object.
 */
package com.lanbenia.throne;

import android.app.Application;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydTracking;

public class MyApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		Xinyd.xinydOnApplicationCreate(this);
		XinydTracking.initTracking(getApplicationContext());
	}
}
